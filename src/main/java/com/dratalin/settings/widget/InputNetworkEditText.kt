/*
 * Shows four linked text boxes for a dotted network address and moves focus between them as the
 * user types. The init block inflates the layout, gives each box a new generated id and attaches a
 * watcher to each box. Each watcher moves focus forward once its box holds three characters or
 * back once it empties, then runs mTextChangerCallback. Boxes are found through cachedViewById,
 * which must be used instead of findViewById after init. getInputUrl joins the four boxes with
 * dots, and setValues fills them from a list.
 */
package com.dratalin.settings.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.dratalin.R
import com.dratalin.TextWatcherAdapter
import com.dratalin.ViewIds

/**
 * 输入网络网络控件
 */
class InputNetworkEditText constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Lazily created in cachedViewById and keyed by the layout ids from ViewIds, not by the
     * generated ids the boxes carry after init.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /** 输入框文本变化回调 */
    var mTextChangerCallback: (() -> Unit)? = null

    companion object {}

    init {
        // Attaches the layout's children to this LinearLayout, so the boxes exist before the
        // lookups below.
        LayoutInflater
            .from(context)
            .inflate(R.layout.layout_input_network_edit_text, this)
        // cachedViewById is evaluated before the assignment, so each box is cached under its
        // layout id first. After the new id is set, findViewById with the layout id no longer
        // finds the box, and only the cache does.
        cachedViewById<AppCompatEditText>(ViewIds.etOne).id = generateViewId()
        cachedViewById<AppCompatEditText>(ViewIds.etTwo).id = generateViewId()
        cachedViewById<AppCompatEditText>(ViewIds.etThree).id = generateViewId()
        cachedViewById<AppCompatEditText>(ViewIds.etFour).id = generateViewId()
        // The first box only moves forward: three characters send focus to the second box.
        cachedViewById<AppCompatEditText>(ViewIds.etOne).addTextChangedListener(object :
            TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                advanceFocusWhenFull(
                    cachedViewById<AppCompatEditText>(ViewIds.etOne),
                    cachedViewById<AppCompatEditText>(ViewIds.etTwo)
                )
                mTextChangerCallback?.invoke()
            }
        })
        cachedViewById<AppCompatEditText>(ViewIds.etTwo).addTextChangedListener(object :
            TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Empty is checked first, so clearing a middle box sends focus back to the
                // previous box and never forward. Only a non-empty box can move on when it reaches
                // three characters.
                if (!advanceFocusWhenEmpty(
                        cachedViewById<AppCompatEditText>(ViewIds.etTwo),
                        cachedViewById<AppCompatEditText>(ViewIds.etOne)
                    )
                ) {
                    advanceFocusWhenFull(
                        cachedViewById<AppCompatEditText>(ViewIds.etTwo),
                        cachedViewById<AppCompatEditText>(ViewIds.etThree)
                    )
                }
                mTextChangerCallback?.invoke()
            }
        })
        cachedViewById<AppCompatEditText>(ViewIds.etThree).addTextChangedListener(object :
            TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (!advanceFocusWhenEmpty(
                        cachedViewById<AppCompatEditText>(ViewIds.etThree),
                        cachedViewById<AppCompatEditText>(ViewIds.etTwo)
                    )
                ) {
                    advanceFocusWhenFull(
                        cachedViewById<AppCompatEditText>(ViewIds.etThree),
                        cachedViewById<AppCompatEditText>(ViewIds.etFour)
                    )
                }
                mTextChangerCallback?.invoke()
            }
        })
        cachedViewById<AppCompatEditText>(ViewIds.etFour).addTextChangedListener(object :
            TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // The last box only moves back, to the third box, when it is emptied; there is no
                // box after it.
                advanceFocusWhenEmpty(
                    cachedViewById<AppCompatEditText>(ViewIds.etFour),
                    cachedViewById<AppCompatEditText>(ViewIds.etThree)
                )
                mTextChangerCallback?.invoke()
            }
        })
    }

    /** 按 id 查找视图并缓存，输入框重新分配 id 后仍可取到 */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> cachedViewById(id: Int): T {
        // Creates the map on first use; later calls reuse it.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A miss, or an id cached with a null view, falls back to findViewById and stores the
        // result.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view as T
    }

    /** 输入满三个字符跳转到下一焦点 */
    fun advanceFocusWhenFull(et: EditText, nextEt: EditText): Boolean {
        // Requires exactly three characters: with a box holding 192, focus moves on, while 19 or a
        // four-character text does not.
        if (et.text.toString().length == 3) {
            nextEt.requestFocus()
            // Puts the cursor at the end of a non-blank next box, for example at index 3 after
            // 168; a blank box keeps its default cursor.
            if (nextEt.text != null && !nextEt.text.isNullOrBlank()) {
                nextEt.setSelection(nextEt.text!!.length)
            }
            return true
        }
        return false
    }

    /** 输入为空返回上一个焦点 */
    fun advanceFocusWhenEmpty(et: EditText, upEt: EditText): Boolean {
        // Fires when the box holds zero characters, such as after deleting its last digit, and
        // returns true so callers skip the forward check.
        if (et.text != null && et.text!!.isEmpty()) {
            upEt.requestFocus()
            if (upEt.text != null && !upEt.text.isNullOrBlank()) {
                upEt.setSelection(upEt.text.toString().length)
            }
            return true
        }
        return false
    }

    /** 获取输入框网络地址 */
    fun getInputUrl(): String {
        // Returns the empty string as soon as any box is blank, checking the boxes in order. The
        // contents are not checked to be numbers.
        val one = cachedViewById<AppCompatEditText>(ViewIds.etOne).text.toString()
        if (one.isBlank()) {
            return ""
        }
        val two = cachedViewById<AppCompatEditText>(ViewIds.etTwo).text.toString()
        if (two.isBlank()) {
            return ""
        }
        val three = cachedViewById<AppCompatEditText>(ViewIds.etThree).text.toString()
        if (three.isBlank()) {
            return ""
        }
        val four = cachedViewById<AppCompatEditText>(ViewIds.etFour).text.toString()
        if (four.isBlank()) {
            return ""
        }
        // For example, 192, 168, 1 and 10 give 192.168.1.10.
        return "$one.$two.$three.$four"
    }

    /** 设置值 */
    fun setValues(list: List<String>?) {
        // A null list leaves all four boxes as they are.
        if (list == null) {
            return
        }
        // Each index is checked against the list size, so a two-element list fills the first two
        // boxes and clears the last two, and elements after index 3 are ignored. Each setText
        // triggers that box's watcher, so focus may move and mTextChangerCallback runs once per
        // box.
        cachedViewById<AppCompatEditText>(ViewIds.etOne).setText(
            if (0 in 0..list.lastIndex) {
                list[0]
            } else {
                ""
            }
        )
        cachedViewById<AppCompatEditText>(ViewIds.etTwo).setText(
            if (1 in 0..list.lastIndex) {
                list[1]
            } else {
                ""
            }
        )
        cachedViewById<AppCompatEditText>(ViewIds.etThree).setText(
            if (2 in 0..list.lastIndex) {
                list[2]
            } else {
                ""
            }
        )
        cachedViewById<AppCompatEditText>(ViewIds.etFour).setText(
            if (3 in 0..list.lastIndex) {
                list[3]
            } else {
                ""
            }
        )
    }
}
