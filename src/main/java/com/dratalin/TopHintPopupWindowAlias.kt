package com.dratalin

/** 识别界面在本包中直接写 TopHintPopupWindow 的，即 com.dratalin.dialog 中的那个 */
typealias TopHintPopupWindow = com.dratalin.dialog.TopHintPopupWindow
