/*
 * Builds the selectable voice prompt lists, each pairing a display string with a raw audio
 * resource, and keeps the stranger, enter, out, access and non-living prompts stored in
 * SettingsHolder consistent with them. The lists are rebuilt on every call from string resources,
 * so their text follows the locale of the given Context. A stored position is an index into the
 * matching list. The stranger prompt is switched to index 5 in ID-card mode and index 0 in QR
 * mode, with the user's own choice saved in normalStrangerVoicePosition so that resetStrangerVoice
 * can restore it. updateVoiceRes and updateVoiceByLanguage re-derive the stored resource ids and
 * texts from those positions.
 */
package com.dratalin

import android.content.Context
import com.dratalin.repo.bean.VoiceBean

class VoiceHelper {

    companion object {

        /**
         * Six entries, indices 0 to 5. The switch methods below treat index 0 as the QR-code
         * prompt and index 5 as the ID-card prompt, so reordering this list changes what those
         * positions mean.
         */
        fun createStrangeVoices(context: Context): ArrayList<VoiceBean> {
            return arrayListOf(
                VoiceBean(context.getString(R.string.k9), R.raw.o),
                VoiceBean(context.getString(R.string.ip), R.raw.t),
                VoiceBean(context.getString(R.string.jr), R.raw.c),
                VoiceBean(context.getString(R.string.cw), R.raw.g),
                VoiceBean(context.getString(R.string.h1), R.raw.e),
                VoiceBean(context.getString(R.string.iq), R.raw.a8)
            )
        }

        /**
         * Fourteen entries, indices 0 to 13. A stored enterVoicePosition of 14 is outside this
         * list and is handled separately in updateVoiceRes and updateVoiceByLanguage.
         */
        fun createEnterVoices(context: Context): ArrayList<VoiceBean> {
            return arrayListOf(
                VoiceBean(context.getString(R.string.kj), R.raw.aa),
                VoiceBean(context.getString(R.string.kk), R.raw.a_),
                VoiceBean(context.getString(R.string.iz), R.raw.b),
                VoiceBean(context.getString(R.string.k5), R.raw.k),
                VoiceBean(context.getString(R.string.gn), R.raw.d),
                VoiceBean(context.getString(2131755516), R.raw.m),
                VoiceBean(context.getString(R.string.gl), R.raw.h),
                VoiceBean(context.getString(R.string.gc), R.raw.i),
                VoiceBean(context.getString(R.string.gq), R.raw.l),
                VoiceBean(context.getString(R.string.k9), R.raw.o),
                VoiceBean(context.getString(R.string.bv), R.raw.s),
                VoiceBean(context.getString(R.string.j6), R.raw.u),
                VoiceBean(context.getString(R.string.fw), R.raw.v),
                VoiceBean(context.getString(R.string.e0), R.raw.w)
            )
        }

        /**
         * Eleven entries. Index 0 holds the same pair that updateVoiceRes and
         * updateVoiceByLanguage write directly for outVoicePosition 0.
         */
        fun createOutVoices(context: Context): ArrayList<VoiceBean> {
            return arrayListOf(
                VoiceBean(context.getString(R.string.iz), R.raw.b),
                VoiceBean(context.getString(R.string.k5), R.raw.k),
                VoiceBean(context.getString(R.string.gn), R.raw.d),
                VoiceBean(context.getString(R.string.iy), R.raw.n),
                VoiceBean(context.getString(R.string.gl), R.raw.h),
                VoiceBean(context.getString(R.string.gq), R.raw.l),
                VoiceBean(context.getString(R.string.k9), R.raw.o),
                VoiceBean(context.getString(R.string.bv), R.raw.s),
                VoiceBean(context.getString(R.string.fw), R.raw.v),
                VoiceBean(context.getString(R.string.e0), R.raw.w),
                VoiceBean(context.getString(R.string.du), R.raw.a0)
            )
        }

        /**
         * Eight entries. Index 0 holds the same pair as index 0 of the out list, which is also
         * written directly for accessVoicePosition 0.
         */
        fun createAccessVoices(context: Context): ArrayList<VoiceBean> {
            return arrayListOf(
                VoiceBean(context.getString(R.string.iz), R.raw.b),
                VoiceBean(context.getString(R.string.k5), R.raw.k),
                VoiceBean(context.getString(R.string.gn), R.raw.d),
                VoiceBean(context.getString(R.string.gl), R.raw.h),
                VoiceBean(context.getString(R.string.k9), R.raw.o),
                VoiceBean(context.getString(R.string.bv), R.raw.s),
                VoiceBean(context.getString(R.string.fw), R.raw.v),
                VoiceBean(context.getString(R.string.e0), R.raw.w)
            )
        }

        /**
         * Five entries. Index 0 is the pair that updateVoiceRes writes directly for
         * nonLivingVoicePosition 0.
         */
        fun createNonLivingVoices(context: Context): ArrayList<VoiceBean> {
            return arrayListOf(
                VoiceBean(context.getString(R.string.fk), R.raw.a1),
                VoiceBean(context.getString(R.string.qx), R.raw.be),
                VoiceBean(context.getString(R.string.so), R.raw.bc),
                VoiceBean(context.getString(R.string.p9), R.raw.bb),
                VoiceBean(context.getString(R.string.lx), R.raw.bd)
            )
        }

        /**
         * Switches the stranger prompt to index 5 and returns its text. If the prompt is already
         * at 5, it returns an empty string, so a caller can tell whether anything changed.
         * Example: position 3 becomes 5, and normalStrangerVoicePosition becomes 3.
         */
        fun changeStrangerVoiceToSwipeIDCard(context: Context = App.instance()) =
            if (SettingsHolder.strangerVoicePosition != 5) {
                // Position 0 is the QR-mode prompt, not a user choice, so it is not saved as the
                // one to restore.
                if (SettingsHolder.strangerVoicePosition != 0) {
                    SettingsHolder.normalStrangerVoicePosition =
                        SettingsHolder.strangerVoicePosition
                }
                // The position, resource and text are written together so that all three match
                // index 5 of createStrangeVoices.
                SettingsHolder.strangerVoicePosition = 5
                SettingsHolder.strangerVoiceResource = R.raw.a8
                val strangerVoice = context.getString(R.string.iq)
                SettingsHolder.strangerVoice = strangerVoice
                strangerVoice
            } else ""

        /**
         * While idCardModel is nonzero, this does nothing and returns an empty string, so ID-card
         * mode keeps priority. Otherwise it moves the stranger prompt to index 0 and returns its
         * text, or an empty string if the prompt is already there.
         */
        fun changeStrangerVoiceToSwipeQRCode(context: Context = App.instance()) =
            if (SettingsHolder.idCardModel == 0)
                if (SettingsHolder.strangerVoicePosition != 0) {
                    // Index 5 belongs to ID-card mode, so leaving it does not overwrite the saved
                    // user position.
                    if (SettingsHolder.strangerVoicePosition != 5) {
                        SettingsHolder.normalStrangerVoicePosition =
                            SettingsHolder.strangerVoicePosition
                    }
                    SettingsHolder.strangerVoicePosition = 0
                    SettingsHolder.strangerVoiceResource = R.raw.o
                    val strangerVoice = context.getString(R.string.k9)
                    SettingsHolder.strangerVoice = strangerVoice
                    strangerVoice
                } else ""
            else ""

        /**
         * Chooses the stranger prompt for the current mode: ID-card mode first, then QR mode,
         * otherwise the saved normal position. Returns the new text, or an empty string when
         * nothing changed.
         */
        fun resetStrangerVoice(context: Context = App.instance()) = when {
            // This call uses the default context from App.instance(), not the context parameter.
            SettingsHolder.idCardModel != 0 -> changeStrangerVoiceToSwipeIDCard()
            SettingsHolder.isIdentifyQR -> changeStrangerVoiceToSwipeQRCode(context)
            else -> {
                // Example: after ID-card mode moved position 3 to 5, normalPosition is 3 and the
                // pair at index 3 is written back. A saved position outside 0 to 5 makes getOrNull
                // return null, so the settings stay untouched and an empty string is returned.
                val normalPosition = SettingsHolder.normalStrangerVoicePosition
                if (SettingsHolder.strangerVoicePosition != normalPosition) {
                    createStrangeVoices(context).getOrNull(normalPosition)?.apply {
                        SettingsHolder.strangerVoicePosition = normalPosition
                        SettingsHolder.strangerVoiceResource = resourceId
                        SettingsHolder.strangerVoice = text
                    }?.text ?: ""
                } else ""
            }
        }

        /**
         * Rewrites each stored resource id and text from its stored position. A position with no
         * matching list entry leaves that prompt's resource and text as they were.
         */
        fun updateVoiceRes(context: Context) {
            when (SettingsHolder.strangerVoicePosition) {
                // Index 2 is written directly with the same pair the stranger list holds at index
                // 2. The text here comes from App.instance() rather than from context.
                2 -> {
                    SettingsHolder.strangerVoiceResource = R.raw.c
                    SettingsHolder.strangerVoice =
                        App.instance().getString(R.string.jr)
                }
                else -> createStrangeVoices(context)
                    .getOrNull(SettingsHolder.strangerVoicePosition)?.apply {
                        SettingsHolder.strangerVoiceResource = resourceId
                        SettingsHolder.strangerVoice = text
                    }
            }
            when (SettingsHolder.enterVoicePosition) {
                // Fourteen lies past the end of the enter list, so without this branch getOrNull
                // would return null and leave the values unchanged. This branch supplies the pair
                // the list holds at index 12.
                14 -> {
                    SettingsHolder.enterVoiceResource = R.raw.v
                    SettingsHolder.enterVoice =
                        App.instance().getString(R.string.fw)
                }
                else -> createEnterVoices(context)
                    .getOrNull(SettingsHolder.enterVoicePosition)?.apply {
                        SettingsHolder.enterVoiceResource = resourceId
                        SettingsHolder.enterVoice = text
                    }
            }
            when (SettingsHolder.outVoicePosition) {
                // Position 0 is written directly with the same pair the out list holds at index 0.
                0 -> {
                    SettingsHolder.outVoiceResource = R.raw.b
                    SettingsHolder.outVoice =
                        App.instance().getString(R.string.iz)
                }
                else -> createOutVoices(context)
                    .getOrNull(SettingsHolder.outVoicePosition)?.apply {
                        SettingsHolder.outVoiceResource = resourceId
                        SettingsHolder.outVoice = text
                    }
            }
            when (SettingsHolder.accessVoicePosition) {
                // Same as for the out prompt: position 0 takes the pair at index 0 of the access
                // list.
                0 -> {
                    SettingsHolder.accessVoiceResource = R.raw.b
                    SettingsHolder.accessVoice =
                        App.instance().getString(R.string.iz)
                }
                else -> createAccessVoices(context)
                    .getOrNull(SettingsHolder.accessVoicePosition)?.apply {
                        SettingsHolder.accessVoiceResource = resourceId
                        SettingsHolder.accessVoice = text
                    }
            }
            when (SettingsHolder.nonLivingVoicePosition) {
                // Position 0 takes the pair at index 0 of the non-living list.
                0 -> {
                    SettingsHolder.nonLivingVoiceResource = R.raw.a1
                    SettingsHolder.nonLivingVoice =
                        App.instance().getString(R.string.fk)
                }
                else -> createNonLivingVoices(context)
                    .getOrNull(SettingsHolder.nonLivingVoicePosition)?.apply {
                        SettingsHolder.nonLivingVoiceResource = resourceId
                        SettingsHolder.nonLivingVoice = text
                    }
            }
        }

        /**
         * Refreshes only the display texts, for example after the locale of context changes, and
         * leaves the resource ids alone. Each text is looked up at its stored position. When the
         * position has no entry, the elvis fallback keeps the existing text.
         */
        fun updateVoiceByLanguage(context: Context) {
            // The special positions here (2, 14 and the zeros) mirror those in updateVoiceRes, so
            // both methods must be kept in step when a list changes.
            when (SettingsHolder.strangerVoicePosition) {
                2 -> SettingsHolder.strangerVoice = context.getString(R.string.jr)
                else ->
                    SettingsHolder.strangerVoice = createStrangeVoices(context)
                        .getOrNull(SettingsHolder.strangerVoicePosition)?.text
                        ?: SettingsHolder.strangerVoice
            }

            when (SettingsHolder.enterVoicePosition) {
                // Position 14 is past the end of the enter list, so its text is fetched directly.
                14 -> SettingsHolder.enterVoice = context.getString(R.string.fw)
                else ->
                    SettingsHolder.enterVoice = createEnterVoices(context)
                        .getOrNull(SettingsHolder.enterVoicePosition)?.text
                        ?: SettingsHolder.enterVoice
            }
            when (SettingsHolder.outVoicePosition) {
                0 -> SettingsHolder.outVoice = context.getString(R.string.iz)
                else ->
                    SettingsHolder.outVoice = createOutVoices(context)
                        .getOrNull(SettingsHolder.outVoicePosition)?.text
                        ?: SettingsHolder.outVoice
            }
            when (SettingsHolder.accessVoicePosition) {
                0 -> SettingsHolder.accessVoice = context.getString(R.string.iz)
                else ->
                    SettingsHolder.accessVoice = createAccessVoices(context)
                        .getOrNull(SettingsHolder.accessVoicePosition)?.text
                        ?: SettingsHolder.accessVoice
            }
            when (SettingsHolder.nonLivingVoicePosition) {
                // Unlike updateVoiceRes, this branch reads the text from the given context, so it
                // follows that context's locale.
                0 -> SettingsHolder.nonLivingVoice = context.getString(R.string.fk)
                else ->
                    SettingsHolder.nonLivingVoice = createNonLivingVoices(context)
                        .getOrNull(SettingsHolder.nonLivingVoicePosition)?.text
                        ?: SettingsHolder.nonLivingVoice
            }
        }
    }
}
