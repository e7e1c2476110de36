/*
 * Runs the face enrolment screen. The camera's IR and visible-light frames are handed to an enrol
 * loop, which reports a captured face through enrollCallback. startEnroll checks the form and sets
 * mIsEnroll before it launches StartEnrollAction on the IO dispatcher. Each captured result plays
 * a sound and is shown, either as an animated big picture or straight in the avatar view.
 * onAddFaceResult then either submits the face through the view model or shows the outcome.
 * delayShowWait resets the screen two seconds later and clears mIsEnroll, and mIsModifyData
 * switches the form between adding a new person and editing an existing one.
 */
package com.dratalin.settings.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.dratalin.BaseActivity
import com.dratalin.CameraConfig
import com.dratalin.CameraController
import com.dratalin.CameraListener
import com.dratalin.CameraPreviewBase
import com.dratalin.DateFormatUtils
import com.dratalin.DeviceUtils
import com.dratalin.DialogUtil
import com.dratalin.EnrollFaceViewModel
import com.dratalin.EnrollImplFactory
import com.dratalin.FaceDetectConfig
import com.dratalin.ImageLoaderHolder
import com.dratalin.NetworkUtils
import com.dratalin.PersonnelInfo
import com.dratalin.PreviewProcessor
import com.dratalin.R
import com.dratalin.ScanLineConfig
import com.dratalin.SelectDateUtils
import com.dratalin.SettingsHolder
import com.dratalin.SoftKeyBoardWatcher
import com.dratalin.disableState
import com.dratalin.getDp
import com.dratalin.isBaiduOnline
import com.dratalin.isMonocularAlgorithm
import com.dratalin.logInfo
import com.dratalin.longToast
import com.dratalin.toast
import com.dratalin.widget.scan.DrawScanLineHelper
import kotlinx.android.synthetic.main.a8.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList

class ActivityEnrollFace : BaseActivity(), View.OnClickListener {

    /**
     * Receives the enrol loop's results. The bitmaps kept here are the data that submitFace later
     * hands to the view model.
     */
    private val enrollCallback: PreviewProcessor =
        object : PreviewProcessor {
            override fun onFailure(
                errorCode: Int,
                message: String,
                personnelInfo: PersonnelInfo?,
                bigPicture: Bitmap?,
                smallPicture: Bitmap?
            ) {
                // Without the monocular algorithm the cropped small picture is shown, otherwise
                // the full frame; the same choice is made in onSuccess.
                if (!isMonocularAlgorithm) {
                    previewData(smallPicture, false, message)
                } else {
                    previewData(bigPicture, false, message)
                }
                // This runs before the coroutine launched by previewData, so a failed capture
                // never leaves an earlier face's data to be submitted.
                clearReferences()
            }

            override fun onSuccess(personnelInfo: PersonnelInfo?, bigPicture: Bitmap, smallPicture: Bitmap) {
                faceInfo = personnelInfo
                avatarBitmap = smallPicture

                // The full frame is kept only when it will be used: for a custom number
                // (submitFace sends it) or when editing (delayShowWait restores it to the avatar
                // view).
                if (isCustomNumber() || mIsModifyData) {
                    faceBitmap = bigPicture
                }

                if (!isMonocularAlgorithm) {
                    previewData(avatarBitmap, true)
                } else {
                    previewData(bigPicture, true)
                }
            }

            override fun faceCoordinate(list: ArrayList<Rect>?) {
            }

        }

    internal var mIsModifyData: Boolean = false

    /**
     * A maximum of one stream, so a new prompt sound replaces any that is still playing; see
     * playSound.
     */
    private val mSoundPool: SoundPool by lazy { SoundPool(1, AudioManager.STREAM_MUSIC, 0) }

    /**
     * Holds the sound IDs returned by SoundPool.load. A value of 0 means the load failed, and
     * playSound skips such a sound.
     */
    internal var mStartEnrollHintId = 0
    private var soundIdB2 = 0
    private var soundIdX = 0
    /**
     * ID of the stream that last started playing, or 0 if none has started, so playSound knows
     * what to stop.
     */
    private var streamId = 0

    internal val mViewModel: EnrollFaceViewModel by ViewModelLazy(
        EnrollFaceViewModel::class,
        ViewModelStoreSupplier(this),
        ViewModelFactorySupplier(this)
    )

    private val mSoftKeyBoardListener: SoftKeyBoardWatcher by lazy {
        SoftKeyBoardWatcher(this@ActivityEnrollFace)
    }
    /**
     * Lazy, so the calendar is seeded with the view model's default validity timestamp only when
     * the date picker is first opened.
     */
    private val mSelectDateUtils: SelectDateUtils by lazy {
        SelectDateUtils().apply {
            mSelectCalendar.timeInMillis = mViewModel.getDefaultValidityTimestamp()
        }
    }
    internal var mLoadingDialog: Dialog? = null


    private var avatarBitmap: Bitmap? = null
    private var faceBitmap: Bitmap? = null
    internal var faceInfo: PersonnelInfo? = null

    /**
     * Set once startEnroll has passed every check, and cleared two seconds after a result in
     * delayShowWait. While it is set, new start requests and a plain click on exit are ignored.
     */
    internal var mIsEnroll = false

    internal lateinit var mDrawScanLineHelper: DrawScanLineHelper

    internal var mEnrollLoop: CameraPreviewBase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a8)
        initViews()
        observeViewModel()
        initData()
        setupKeyboardListener()
        // The camera is bound before mEnrollLoop exists, and frames are forwarded through the safe
        // call in the listener.
        bindCamera()

        // The enrol loop is sized from the IR resolution and the visible-light orientation in the
        // shared CameraConfig, then started. It is shut down in onDestroy.
        val cameraConfig = CameraConfig.instance
        mEnrollLoop = EnrollImplFactory().createEnrollImpl(
            this,
            cameraConfig.irWidth,
            cameraConfig.irHeight,
            cameraConfig.vlOrientation,
            enrollCallback
        )
        mEnrollLoop?.start()
    }

    private fun setupKeyboardListener() {
        mSoftKeyBoardListener.setOnSoftKeyBoardChangeListener(object :
            SoftKeyBoardWatcher.OnSoftKeyBoardChangeListener {
            // Lifts the form above the keyboard: 120dp of bottom margin when the number field has
            // focus, 200dp for any other field.
            override fun keyBoardShow(x: Int) {
                val layoutParams = clParent.layoutParams
                if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
                    logInfo("当前焦点 View --- $currentFocus")
                    layoutParams.run {
                        bottomMargin =
                            if (currentFocus == etNumber) getDp(120) else getDp(200)
                    }
                    clParent.requestLayout()
                }
            }

            override fun keyBoardHide(y: Int) {
                val layoutParams = clParent.layoutParams
                if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.run {
                        bottomMargin = 0
                    }
                    clParent.requestLayout()
                }
            }
        })
    }

    /**
     * The number mode is read from the radio button on every call, so the result always follows
     * the current UI state.
     */
    internal fun isCustomNumber() = rbCustom.isChecked

    internal fun onEnrollSuccess() {
        tvTopHint.visibility = View.GONE
        showSuccessHintDialog(
            this.getString(R.string.hw),
        )
        delayShowWait(true)
    }

    /**
     * 启动检测
     */
    private fun startEnroll() {
        // The checks run in order and the first one that fails shows its dialog and returns. They
        // are: the online flag, an enrolment already running, the network for custom numbers, a
        // blank name, and the number check in isValidUserName.
        if (isBaiduOnline) {
            showErrorHintDialog(
                this@ActivityEnrollFace.getString(R.string.na),
            )
            return
        }
        if (mIsEnroll) {
            return
        }
        // A network connection is needed only for a custom number, because that path goes on to
        // submitFace.
        if (isCustomNumber()) {
            if (!NetworkUtils.isConnected(this)) {
                showErrorHintDialog(
                    this@ActivityEnrollFace.getString(R.string.fc),
                )
                return
            }
        }

        //检查用户名是否合法
        val name = etName.text.toString().trim()
        if (name.isBlank()) {
            showErrorHintDialog(
                this@ActivityEnrollFace.getString(R.string.gr),
            )
            return
        }

        val number = etNumber.text.toString().trim()
        if (!isValidUserName(number)) {
            return
        }

        // The flag is set before the coroutine is launched, so a second tap that arrives while the
        // action runs returns at the check above.
        mIsEnroll = true
        lifecycleScope.launch(Dispatchers.IO, block = StartEnrollAction(this@ActivityEnrollFace, number, name))

        DeviceUtils.hideSoftKeyboard(this@ActivityEnrollFace)
    }

    private fun bindCamera() {
        CameraController.bindToLifecycle(
            this@ActivityEnrollFace,
            this@ActivityEnrollFace,
            surfaceView, object : CameraListener {
                override fun onCameraError() {
                    // Any camera error is handled by calling DeviceUtils.reboot.
                    DeviceUtils.reboot()
                }

                override fun onIRCameraPreview(nv21: ByteArray?) {
                    // Null frames are dropped, and frames that arrive before mEnrollLoop is
                    // assigned are ignored by the safe call.
                    nv21?.let { mEnrollLoop?.onIRPreviewData(it) }
                }

                override fun onVLCameraPreview(nv21: ByteArray?) {
                    nv21?.let { mEnrollLoop?.onVLPreviewData(it) }
                }
            })
    }

    private fun initViews() {
        previewBigPictureSwitch.setOnCheckedChangeListener { _, _ ->
        }
        previewBigPictureSwitch.isChecked = SettingsHolder.isEnrollPreviewBigPicture

        // 布局完成后再设置预览尺寸
        if (ViewCompat.isLaidOut(surfaceView) && !surfaceView.isLayoutRequested) {
            mEnrollLoop?.setSurfaceViewSize(surfaceView.measuredHeight, surfaceView.measuredWidth)
        } else {
            surfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    mEnrollLoop?.setSurfaceViewSize(surfaceView.measuredHeight, surfaceView.measuredWidth)
                }
            })
        }

        btExit.setOnClickListener(this@ActivityEnrollFace)
        btStartEnroll.setOnClickListener(this@ActivityEnrollFace)
        tvValidityPeriod.setOnClickListener(this@ActivityEnrollFace)

        // The scan line animates over a 600×760dp area at a speed of 8.
        val lineServiceBuilder = ScanLineConfig().apply {
            scanSpeed = 8
            rect = (Rect(0, 0, getDp(600), getDp(760)))
        }
        mDrawScanLineHelper = DrawScanLineHelper(
            this@ActivityEnrollFace,
            lineServiceBuilder.mScanVelocity,
            scanSurfaceView,
            lineServiceBuilder
        )

        // Default mode fills the number from the view model and locks the field. Custom mode
        // clears the field, unlocks it and focuses it so the user can type.
        rgNumber.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbDefault -> {
                    etNumber.setText(mViewModel.getEnrollUserId(false))
                    etNumber.disableState(true)
                }

                R.id.rbCustom -> {
                    longToast(
                        this@ActivityEnrollFace,
                        getString(R.string.mv),
                    )
                    etNumber.editableText.clear()
                    etNumber.disableState(false)
                    etNumber.requestFocus()
                }
            }
        }

        // A long press always closes the screen, even while an enrolment is running. A normal
        // click does not do that.
        btExit.setOnLongClickListener {
            finish()
            true
        }
    }

    private fun initData() {
        // Changes the minimum face distance for this screen only; onDestroy sets it back.
        FaceDetectConfig().setFaceMinDistance(3f)
        soundIdX = mSoundPool.load(this@ActivityEnrollFace, R.raw.x, 1)
        soundIdB2 = mSoundPool.load(this@ActivityEnrollFace, R.raw.b2, 1)
        mStartEnrollHintId = mSoundPool.load(this@ActivityEnrollFace, R.raw.a2, 1)
        // These extra keys must match the ones written by prepareIntent and prepareModifyIntent.
        mIsModifyData = intent.getBooleanExtra(
            "key_is_modify",
            false
        )
        etNumber.setOnClickListener(this)
        etNumber.disableState(true)
        etNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // Add mode loads data for the newest ID. Edit mode loads the chosen person and locks the
        // name and the number mode. The radio group stays clickable only so that onClick can
        // explain why it is locked.
        if (!mIsModifyData) {
            //获取最新添加的id
            val newestUserId = intent.getStringExtra("key_newest_id")
            mViewModel.getPersonnelInfo(
                false,
                newestUserId,
            )
        } else {
            //获取修改人员的id
            val userId = intent.getStringExtra("key_user_id")
            mViewModel.getPersonnelInfo(
                true,
                userId,
            )
            etName.disableState(true)
            etName.setOnClickListener(this@ActivityEnrollFace)

            rbDefault.isClickable = false
            rbDefault.isEnabled = false
            rbCustom.isEnabled = false
            rbCustom.isClickable = false

            rgNumber.isClickable = true
            rgNumber.setOnClickListener(this)

            btStartEnroll.setText(R.string.h7)
        }
    }

    /**
     * Clears the captured face so that a later submitFace cannot send stale data.
     */
    internal fun clearReferences() {
        faceInfo = null
        faceBitmap = null
        avatarBitmap = null
    }

    private fun observeViewModel() {
        mViewModel.liveDataPersonnelInfo.observe(
            this
        ) { personnelInfo ->
            // 有效期
            tvValidityPeriod.text = personnelInfo.validityPeriod
            // Blank fields do not overwrite what is already shown in the form.
            if (!personnelInfo.userName.isBlank()) {
                etName.setText(personnelInfo.userName)
            }
            if (!personnelInfo.userId.isBlank()) {
                etNumber.setText(personnelInfo.userId)
            }
            if (!personnelInfo.facePicturePath.isBlank()) {
                ImageLoaderHolder.getInstance().loadImageByFile(
                    this,
                    ivAvatar,
                    File(personnelInfo.facePicturePath),
                )
            }
        }
        // Add-face results go to EnrollResultObserver. mLoadingDialog, set in submitFace, is kept
        // on the activity for this code path.
        mViewModel.liveDataAddFaceResult.observe(this, EnrollResultObserver(this))
    }

    /**
     * Uses the face data kept by onSuccess. Only the custom-number path reaches this method.
     */
    private fun submitFace() {
        tvTopHint.visibility = View.GONE
        mLoadingDialog = DialogUtil.showProgressDialog(this, "正在加载")
        mViewModel.addFace(
            faceInfo,
            faceBitmap,
            avatarBitmap
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.etName -> {
                if (mIsModifyData) {
                    showErrorHintDialog(
                        getString(R.string.lq),
                    )
                }
            }

            // In edit mode the number is locked. In default mode the field is disabled, so a click
            // only shows a hint.
            R.id.etNumber -> {
                if (mIsModifyData) {
                    showErrorHintDialog(
                        getString(R.string.lq),
                    )
                } else if (!isCustomNumber()) {
                    toast(
                        this@ActivityEnrollFace,
                        this@ActivityEnrollFace.getString(R.string.pa),
                    )
                }
            }

            R.id.rgNumber -> {
                if (mIsModifyData) {
                    showErrorHintDialog(
                        getString(R.string.lp),
                    )
                }
            }

            // Ignored while an enrolment runs; use a long press to close the screen anyway.
            R.id.btExit -> {
                if (!mIsEnroll) {
                    finish()
                }
            }

            R.id.btStartEnroll -> {
                startEnroll()
            }

            R.id.tvValidityPeriod -> {
                mSelectDateUtils.showSelectDateDialog(
                    this@ActivityEnrollFace,
                    withTime = false,
                ) { year, month, day, _, _ ->
                    //选择有效期
                    val selectDate = "$year-${
                        DateFormatUtils.addZero(
                            month + 1
                        )
                    }-${DateFormatUtils.addZero(day)}"
                    val changeResult = mViewModel.changeValidityPeriod(
                        selectDate,
                    )
                    if (!changeResult.isBlank()) {
                        showErrorHintDialog(
                            changeResult,
                        )
                    }
                }
            }
        }
    }

    /**
     * Three outcomes. A successful custom-number capture is submitted to the view model. A
     * successful default-number capture is reported at once and uploaded with uploadEditData. Any
     * failure shows its message.
     */
    internal fun onAddFaceResult(isSuccess: Boolean, result: String) {
        if (isSuccess) {
            if (isCustomNumber()) {
                submitFace()
            } else {
                onEnrollSuccess()
                mViewModel.uploadEditData(faceInfo)
            }
        } else {
            showEnrollError(result)
        }
    }

    private fun previewData(
        bitmap: Bitmap?,
        isSuccess: Boolean,
        msg: String = "",
    ) {
        // A null picture returns before any sound is played or any result is handled.
        if (bitmap == null) {
            return
        }
        if (isSuccess) {
            playSound(soundIdX)
        } else {
            playSound(soundIdB2)
        }

        // The UI work runs on the activity's lifecycle scope. With the big-picture switch on, the
        // scan line stops and the big preview animation takes over. Otherwise the avatar is set
        // and onAddFaceResult is called right away.
        lifecycleScope.launch {
            if (previewBigPictureSwitch.isChecked) {
                mDrawScanLineHelper.isDraw = false
                this@ActivityEnrollFace.previewBitPicture(bitmap, isSuccess, msg)
            } else {
                ivAvatar.setImageBitmap(bitmap)
                onAddFaceResult(isSuccess, msg)
            }
        }
    }

    /**
     * 显示检测错误信息
     */
    internal fun showEnrollError(msg: String) {
        tvTopHint.visibility = View.GONE
        showErrorHintDialog(
            msg,
            R.drawable.fx,
        )
        // Failure follows the same two-second reset path as success, so mIsEnroll is cleared
        // either way.
        delayShowWait(false)
    }

    /**
     * 检查输入的人员编号是否合法
     */
    private fun isValidUserName(name: String): Boolean {
        var msg = ""
        if (name.isBlank()) {
            msg = this@ActivityEnrollFace.getString(R.string.qs)
            showErrorHintDialog(
                msg,
                R.drawable.g1,
            )
            return false
        }
        // A custom number that starts with DL in any case is refused when adding a person. For
        // example, "dl0012" is rejected in custom mode but allowed in default mode or when
        // editing.
        val isDefaultUserId =
            !mIsModifyData && isCustomNumber() && name.startsWith("DL", ignoreCase = true)
        if (isDefaultUserId) {
            msg = this@ActivityEnrollFace.getString(R.string.ph)
            showErrorHintDialog(
                msg,
                R.drawable.g1,
            )
        }
        return !isDefaultUserId
    }

    /**
     * 播放提示音
     */
    internal fun playSound(soundId: Int) {
        // Stopping the previous stream first means prompts never overlap.
        if (streamId != 0) {
            mSoundPool.stop(streamId)
        }
        if (soundId != 0) {
            // SoundPool.play returns 0 when it fails, which leaves nothing to stop on the next
            // call.
            streamId = mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        } else {
            logInfo("资源文件错误 ------------------- ")
        }
    }

    private fun delayShowWait(isSuccess: Boolean) {
        // Waits 2 seconds, then clears the big preview, restarts the scan line and allows a new
        // enrolment.
        lifecycleScope.launch {
            delay(2000)
            ivBigPreview.setImageDrawable(null)
            mDrawScanLineHelper.isDraw = true
            mIsEnroll = false

            // After adding a person successfully, the form is cleared for the next one and a
            // default number is fetched again. On failure, or when editing, the kept full frame is
            // restored to the avatar view if one exists.
            if (!mIsModifyData && isSuccess) {
                etName.setText("")
                ivAvatar.setImageResource(R.drawable.e_)
                if (!isCustomNumber()) {
                    etNumber.setText(mViewModel.getEnrollUserId())
                }
            } else {
                if (faceBitmap != null) {
                    ivAvatar.setImageBitmap(faceBitmap)
                }
            }
        }
    }

    /**
     * The view is reset to its full size and position, and the picture is held on screen for 3
     * seconds. If the delay is interrupted, for example by the scope being cancelled, the method
     * returns without animating.
     */
    private suspend fun previewBitPicture(bitmap: Bitmap?, isSuccess: Boolean, msg: String) {
        try {
            ivBigPreview.translationX = 0f
            ivBigPreview.translationY = 0f
            ivBigPreview.scaleX = 1f
            ivBigPreview.scaleY = 1f
            ivBigPreview.setImageBitmap(bitmap)
            delay(3000)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        //用户原始界面偏移动画效果
        try {
            // The scale shrinks the big preview down to the avatar's size. For example, an avatar
            // 200 wide over a preview 800 wide gives a scale of 0.25.
            val scaleX: Float = ivAvatar.width.toFloat() / ivBigPreview.width
            val scaleY: Float = ivAvatar.height.toFloat() / ivBigPreview.height
            val location = IntArray(2)
            ivAvatar.getLocationOnScreen(location)
            // The offset is measured from a reference point: the screen's horizontal centre, or a
            // point halfway down the screen height less 320dp, minus half the avatar's size. For
            // example, a 1080px-wide screen with a 200px avatar at x=100 gives 100 − (540 − 100) =
            // −340.
            val startX: Float =
                location[0] - (resources.displayMetrics.widthPixels / 2.0f - ivAvatar.width / 2)
            val startY: Float =
                location[1] - ((resources.displayMetrics.heightPixels - getDp(320)) / 2.0f - ivAvatar.height / 2)
            // When the animation ends, EnrollAnimationEndListener receives the success flag and
            // the message.
            ivBigPreview.animate()
                .setListener(EnrollAnimationEndListener(this, isSuccess, msg))
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(startX)
                .translationY(startY)
                .setDuration(500)
                .setInterpolator(AccelerateInterpolator())
                .start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The minimum face distance was overridden to 3f in initData, so it is put back here. The
     * enrol loop and the SoundPool, made once in onCreate, are released only when the screen goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        FaceDetectConfig().setFaceMinDistance(SettingsHolder.minFaceDistance)
        mEnrollLoop?.shutdown()
        mSoundPool.unload(soundIdX)
        mSoundPool.unload(soundIdB2)
        mSoundPool.unload(mStartEnrollHintId)
        mSoundPool.release()
        mSoftKeyBoardListener.recycler()
    }

    companion object {

        /**
         * Builds an intent for edit mode. The keys are the ones read in initData.
         */
        fun prepareModifyIntent(context: Context, userId: String): Intent {
            val intent = Intent(context, ActivityEnrollFace::class.java)
            intent.putExtra("key_is_modify", true)
            intent.putExtra("key_user_id", userId)
            return intent
        }

        /**
         * Builds an intent for add mode. key_is_modify is left out, so the screen falls back to
         * adding a person.
         */
        fun prepareIntent(context: Context, newestUserId: String): Intent {
            val intent = Intent(context, ActivityEnrollFace::class.java)
            intent.putExtra("key_newest_id", newestUserId)
            return intent
        }
    }
}
