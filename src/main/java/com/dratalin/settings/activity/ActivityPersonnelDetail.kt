/*
 * Shows one person's stored record, found by the user id in the launching intent, and acts on taps
 * on its fields. onCreate binds the labels and avatar to onClick and observes the record's
 * LiveData. Each emission caches the record in mPersonnelInfo and fills the views. onClick reads
 * that cached record to open the face, preview or edit screens, show toasts, show the validity
 * cycle dialog, or pick a later validity date that is written back through the DAO. The new date
 * is checked against mOldValidityPeriod, which is parsed once from the record the first time it is
 * read.
 */
package com.dratalin.settings.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dratalin.R
import com.dratalin.ImageLoaderHolder
import com.dratalin.PersonnelInfo
import com.dratalin.Toasts
import com.dratalin.ViewIds
import com.dratalin.BaseActivity
import com.dratalin.DeleteDialog
import com.dratalin.SelectDateUtils
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ActivityPersonnelDetail : BaseActivity(), View.OnClickListener {

    /**
     * When true, the next tap on the validity label sets the picker calendar back to
     * mOldValidityPeriod before the dialog opens, and the flag is then cleared.
     */
    private var calendarNeedsReset = false

    private val mDateFormatYMDHM: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)
    }

    private val mDateFormatYMDHMBlank: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    }

    private val mDateFormatYMD: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    }

    /**
     * One instance is reused for every validity tap, so its mSelectCalendar keeps its value
     * between dialogs.
     */
    private val mSelectStartDateUtils: SelectDateUtils by lazy {
        SelectDateUtils()
    }

    /**
     * Evaluated once, from whatever mPersonnelInfo holds on first access, and then cached. Later
     * observer emissions do not change it. A null, empty or literal "null" value falls back to the
     * current time.
     */
    private val mOldValidityPeriod: Date by lazy {
        val validityPeriod = mPersonnelInfo?.validityPeriod
        if (validityPeriod != null && validityPeriod.isNotEmpty() && validityPeriod != "null") {
            // The stored format is picked by the separators it contains
            val sdf = when {
                validityPeriod.contains("/") -> mDateFormatYMDHM
                validityPeriod.contains(" ") -> mDateFormatYMDHMBlank
                else -> mDateFormatYMD
            }
            sdf.parse(validityPeriod)
        } else Date()
    }

    private var mPersonnelInfo: PersonnelInfo? = null

    /**
     * Pads only 0 through 9 with a leading zero, so 3 gives "03". Negative numbers and 10 or more
     * are returned unchanged, so 12 gives "12".
     */
    private fun twoDigits(i: Int): String {
        return if (i < 0 || 9 < i) i.toString() else "0$i"
    }

    @SuppressLint("InflateParams")
    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.tvPhotoLabel -> {
                // Every branch that reads mPersonnelInfo does nothing until the observer has
                // delivered a non-null record.
                mPersonnelInfo?.let { personnelInfo ->
                    startActivity(ActivityEnrollFace.prepareModifyIntent(this, personnelInfo.userId))
                }
            }

            ViewIds.ivAvatar -> {
                mPersonnelInfo?.let { personnelInfo ->
                    val intent = PreviewPictureActivity.prepareActivity(
                        this,
                        personnelInfo.facePicturePath
                    )
                    // This branch is reached only when view?.id matched, so view is non-null here.
                    // A missing transition name is passed on as an empty string.
                    val transitionName = ViewCompat.getTransitionName(view!!)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this, view, transitionName ?: ""
                    )
                    startActivity(intent, options.toBundle())
                }
            }

            ViewIds.tvNameLabel -> {
                Toasts.toast(this, R.string.lp)
            }

            ViewIds.tvIdCardLabel -> {
                mPersonnelInfo?.let { personnelInfo ->
                    val intent = ActivityEdit.prepareIntent(
                        this,
                        2,
                        personnelInfo.idCard ?: "",
                        personnelInfo.userId
                    )
                    startActivity(intent)
                }
            }

            ViewIds.tvPhoneLabel -> {
                // Same as the ID card branch, but passes the phone number and a different mode
                // number.
                mPersonnelInfo?.let { personnelInfo ->
                    val intent = ActivityEdit.prepareIntent(
                        this,
                        3,
                        personnelInfo.phoneNumber ?: "",
                        personnelInfo.userId
                    )
                    startActivity(intent)
                }
            }

            ViewIds.tvCardNumberLabel -> {
                Toasts.toast(this, R.string.ln)
            }

            ViewIds.tvValidLabel -> {
                if (calendarNeedsReset) {
                    mSelectStartDateUtils.mSelectCalendar.time = mOldValidityPeriod
                    calendarNeedsReset = false
                }

                mSelectStartDateUtils.showSelectDateDialog(
                    this, withTime = false
                ) { year, month, day, _, _ ->

                    val selectValidityPeriod = "$year-${twoDigits(month + 1)}-${twoDigits(day)}"
                    val selectDate = mDateFormatYMD.parse(selectValidityPeriod)

                    // The chosen date parses as midnight, so it must be strictly after the old
                    // timestamp. For example, if the old value is some day at 10:00, picking that
                    // same day gives midnight of that day, which is not later, so the pick is
                    // rejected with a toast.
                    if (selectDate.time <= mOldValidityPeriod.time) {
                        Toasts.toast(this, R.string.lr)
                        return@showSelectDateDialog
                    }

                    // The DAO update runs in lifecycleScope, so it is cancelled with the activity.
                    // An empty user id is passed when no record is cached.
                    lifecycleScope.launch {
                        val affectedRows =
                            AppDatabase.getInstance(this@ActivityPersonnelDetail).personnelInfoDao()
                                .updateValidityPeriod(
                                    mPersonnelInfo?.userId ?: "", selectValidityPeriod
                                )
                        // The shown text changes only when the update reported at least one
                        // affected row.
                        if (affectedRows > 0) {
                            Toasts.toast(this@ActivityPersonnelDetail, R.string.j1)
                            findViewById<AppCompatTextView>(ViewIds.tvValid).text =
                                selectValidityPeriod
                        }
                    }
                }
            }

            ViewIds.tvConfidenceLabel -> {
                Toasts.toast(this, getString(R.string.lo))
            }

            ViewIds.tvValidCycleLabel -> {
                val validCycle = mPersonnelInfo?.validCycle
                // Null and blank cycles both show the same toast, and no dialog opens.
                if (validCycle == null) {
                    Toasts.toast(this, getString(R.string.p6))
                } else {
                    if (validCycle.isBlank()) {
                        Toasts.toast(this, getString(R.string.p6))
                        return
                    }

                    // Values are shown two per line
                    val split = validCycle.split(",")
                    val stringBuilder = StringBuilder("")
                    val lastIndex = split.size - 1
                    var index = 0
                    // Consecutive items are read in pairs and joined with " 一 ". For example,
                    // "a,b,c,d" has lastIndex 3. The first pass reads indices 0 and 1, leaving
                    // index at 2, and adds a newline. The second pass reads 2 and 3 and leaves
                    // index at 4, which ends the loop.
                    while (index <= lastIndex) {
                        val s1 = split.getOrNull(index++)
                        val s2 = split.getOrNull(index++)
                        stringBuilder.append("$s1 一 $s2")

                        if (index != lastIndex) {
                            stringBuilder.append("\n")
                        }
                    }

                    val rootView =
                        LayoutInflater.from(this).inflate(R.layout.ab, null)

                    rootView.findViewById<TextView>(R.id.nk).setText(R.string.pm)
                    rootView.findViewById<TextView>(R.id.ls).text = stringBuilder.toString()
                    // The layout's ho view is hidden and an is shown, so an acts as the only
                    // confirm control in this dialog.
                    rootView.findViewById<View>(R.id.ho).visibility = View.GONE

                    val vConfirm = rootView.findViewById<View>(R.id.an).apply {
                        visibility = View.VISIBLE
                    }

                    val dialog = DeleteDialog.Builder(this)
                        .setView(rootView).setCancelable(false).show()

                    // The confirm view is given a DismissOnClickListener that wraps the dialog
                    // just shown, which was built with setCancelable(false).
                    vConfirm.setOnClickListener(DismissOnClickListener(dialog))
                }
            }

            ViewIds.tvIRPhotoStateLabel -> {
                Toasts.toast(this, getString(R.string.qi))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a4)

        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.d9)
        // The toolbar's title is set before it becomes the support action bar. Its navigation
        // click finishes the activity.
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(ViewIds.tvPhotoLabel).setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.ivAvatar).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvNameLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvIdCardLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvPhoneLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvCardNumberLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvValidLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvConfidenceLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvValidCycleLabel).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvIRPhotoStateLabel).setOnClickListener(this)

        // The user id comes from prepareIntent's extra and may be null. Each emission from this
        // LiveData refreshes every field below.
        AppDatabase.getInstance(this).personnelInfoDao()
            .liveDataPersonnelInfoById(
                intent.getStringExtra(KEY_USER_ID)
            ).observe(this, Observer { personnelInfo ->

                this.mPersonnelInfo = personnelInfo
                // mPersonnelInfo is assigned before this check, so a null emission also clears the
                // cached record that onClick uses.
                if (personnelInfo == null) return@Observer
                // The face picture is loaded from its file path with skipMemoryCache set to true.
                // R.drawable.ar is passed as the placeholder argument.
                ImageLoaderHolder.getInstance().loadImageByFile(
                    this@ActivityPersonnelDetail,
                    findViewById<AppCompatImageView>(ViewIds.ivAvatar),
                    File(personnelInfo.facePicturePath),
                    R.drawable.ar, null,
                    skipMemoryCache = true
                )

                findViewById<AppCompatTextView>(ViewIds.tvName).text = personnelInfo.userName
                findViewById<AppCompatTextView>(ViewIds.tvIdCard).text = personnelInfo.idCard
                findViewById<AppCompatTextView>(ViewIds.tvPhone).text = personnelInfo.phoneNumber
                findViewById<AppCompatTextView>(ViewIds.tvCardNumber).text = personnelInfo.cardNumber

                findViewById<AppCompatTextView>(ViewIds.tvValid).text = personnelInfo.validityPeriod
                // A null confidence level leaves the text null rather than showing "null".
                findViewById<AppCompatTextView>(ViewIds.tvConfidence).text =
                    personnelInfo.confidenceLevel?.toString()
                // A null isExistIRPhoto counts as false, so the text falls to R.string.n_.
                findViewById<AppCompatTextView>(ViewIds.tvIRPhotoState).text = getString(
                    if (personnelInfo.isExistIRPhoto == true) R.string.ne else R.string.n_
                )
                val validCycle = personnelInfo.validCycle
                // Only a null or blank cycle sets this text. Otherwise the view keeps its current
                // content, and the full list is shown only through the label's dialog.
                if (validCycle == null || validCycle.isBlank()) {
                    findViewById<AppCompatTextView>(ViewIds.tvValidCycle).text =
                        getString(R.string.p6)
                }
            })
    }

    companion object {
        private const val KEY_USER_ID = "key_user_id"
        /**
         * Stores userId, which may be null, under KEY_USER_ID. onCreate reads it back from that
         * same key to choose which record to observe.
         */
        fun prepareIntent(context: Context, userId: String?): Intent {
            val intent = Intent(context, ActivityPersonnelDetail::class.java)
            intent.putExtra(KEY_USER_ID, userId)
            return intent
        }
    }
}
