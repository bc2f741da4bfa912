/*
 * Builds a modal Dialog with a title, a description and up to three buttons, choosing between two
 * layouts by the source string. Every colour is themed from the activity's night-mode flag, which
 * is read once at construction. showDialog picks the layout, and each button closes the dialog
 * before running its action; the trailing Cancel/OK button runs nothing. Separately, dismiss
 * slides the sheet down, fades the scrim and then detaches the container. It does nothing until
 * container is set and attached, and after that it needs sheet and scrim to be initialised;
 * SheetAnimatorUpdater reads sheet, scrim and scrimAlpha in the same way.
 */
package app.tortatec.focus

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject

/**
 * Builds alert dialogs styled after the active platform (Instagram or YouTube),
 * in light or dark theme, and animates the sheet/scrim pair out on dismiss.
 */
class DialogHelper(
    @JvmField val activity: Activity,
    @JvmField val source:   String,
    @JvmField val recipe: JSONObject,
    @JvmField val callback: () -> Unit
) {
    /**
     * Any source other than exactly "youtube" gets the other style, so variants in case or
     * spelling fall through to it.
     */
    @JvmField val isYoutube           = source == "youtube"
    /**
     * The infix `and` binds tighter than `==`, so this reads as (uiMode and MASK) == YES. It is
     * evaluated once, so a later theme change does not update the colours.
     */
    @JvmField val isDark              = activity.resources.configuration.uiMode and
        android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES
    /**
     * Pixels per dp. Every size below is a dp value times this, truncated with toInt; for example,
     * 48dp at density 2.75 gives 132 px.
     */
    @JvmField val density             = activity.resources.displayMetrics.density
    // Scrim opacity behind the sheet; darker on YouTube (0.6 vs 0.4).
    @JvmField val scrimAlpha          = if (isYoutube) 0.6f else 0.4f

    // ── State ─────────────────────────────────────────────────────────────────

    @JvmField val cache               = HashMap<String, View>()
    /**
     * Root of the slide-up sheet. While it is null or detached from a parent, dismiss() returns
     * without animating.
     */
    @JvmField var container: FrameLayout? = null
    /**
     * Both must be assigned before dismiss() runs on an attached container; otherwise accessing
     * them throws UninitializedPropertyAccessException.
     */
    lateinit var scrim   : View
    lateinit var sheet: LinearLayout

    // ── Colour roles (theme-aware) ────────────────────────────────────────────

    @JvmField val surfaceColor = when {
        isYoutube && !isDark -> Color.WHITE
        isYoutube            -> Color.parseColor("#212121")
        !isDark              -> Color.WHITE
        else                 -> Color.parseColor("#262626")
    }
    /**
     * For the "youtube" source, the dialog background differs from surfaceColor only in the dark
     * theme; for the other source it is surfaceColor itself.
     */
    private val dialogSurfaceColor = if (isYoutube) {
        if (isDark) Color.parseColor("#0F0F0F") else Color.WHITE
    } else {
        surfaceColor
    }
    @JvmField val textColor = when {
        isYoutube && !isDark -> Color.parseColor("#0F0F0F")
        isYoutube            -> Color.parseColor("#F1F1F1")
        !isDark              -> Color.BLACK
        else                 -> Color.parseColor("#F5F5F5")
    }
    @JvmField val bodyColor = when {
        isYoutube            -> Color.parseColor(if (isDark) "#AAAAAA" else "#606060")
        !isDark              -> Color.parseColor("#737373")
        else                 -> Color.parseColor("#A8A8A8")
    }
    /**
     * The divider colour depends only on the theme and is shared by both sources.
     */
    @JvmField val dividerColor        = Color.parseColor(if (isDark) "#363636" else "#DBDBDB")
    private val hintColor = when {
        isYoutube            -> Color.parseColor(if (isDark) "#717171" else "#CCCCCC")
        !isDark              -> Color.parseColor("#8E8E8E")
        else                 -> Color.parseColor("#737373")
    }
    /**
     * Accent for action labels: it depends on the theme for "youtube" and is one fixed value for
     * the other source.
     */
    @JvmField val accentColor         = Color.parseColor(
        if (isYoutube) (if (isDark) "#3EA6FF" else "#065FD4") else "#0095F6")
    /**
     * Cubic-bezier easing with control points (0.2, 0.8) and (0.2, 1), giving a fast start and a
     * long settle; dismiss() uses it for the sheet slide.
     */
    @JvmField val easeInterpolator    = PathInterpolator(0.2f, 0.8f, 0.2f, 1f)


    // ── Public API ────────────────────────────────────────────────────────────

    fun dismiss() {
        val root = container ?: return
        // The container has already been removed from its parent, so there is nothing to slide
        // away.
        if (root.getParent() == null) return
        // Moves the sheet down by exactly its own height over 220 ms, while the scrim fades in
        // parallel for the same duration.
        sheet.animate()
            .translationY(sheet.getHeight().toFloat())
            .setDuration(220)
            .setInterpolator(easeInterpolator)
            .withEndAction {
                // Reads the container field again when the animation ends and removes it from
                // whatever parent it has at that moment; the as? cast skips removal if that parent
                // isn't a ViewGroup.
                container?.let { (it.getParent() as? ViewGroup)?.removeView(it) }
            }
            .start()
        scrim.animate().alpha(0f).setDuration(220).start()
    }

    // ── Built views ───────────────────────────────────────────────────────────

    fun createDivider(start: Int) = View(activity).apply {
        // Hairline divider of 0.5dp rounded down but never below 1 px: density 1.0 gives 1 px, 3.0
        // gives 1 px and 4.0 gives 2 px. The start value becomes a leading margin.
        setBackgroundColor(dividerColor)
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            maxOf(1, (0.5f * density).toInt())
        ).apply { marginStart = start }
    }

    fun showDialog(title: String, description: String,
                   okActionText: String? = null,
                   thirdOption: Pair<String, () -> Unit>? = null,
                   okAction: () -> Unit) {
        // The "youtube" source gets a separate layout and button order; everything below this
        // branch is the other style.
        if (isYoutube) {
            showListsDialog(title, description,
                okActionText = okActionText,
                thirdOption = thirdOption, okAction = okAction)
            return
        }

        val dialog = Dialog(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val bg = GradientDrawable().apply {
                // Chooses from isDark the same values that surfaceColor takes for this source.
                setColor(if (isDark) Color.parseColor("#262626") else Color.WHITE)
                cornerRadius = (12 * density).toInt().toFloat()
            }
            background = bg
        }

        // Title
        root.addView(TextView(activity).apply {
            text = title
            setTextSize(18f)
            setTextColor(textColor)
            paint.isFakeBoldText = true
            gravity = Gravity.CENTER
            setPadding((24 * density).toInt(), (28 * density).toInt(), (24 * density).toInt(), (6 * density).toInt())
        })

        // Description
        root.addView(TextView(activity).apply {
            text = description
            textSize = 14f
            setTextColor(bodyColor)
            gravity = Gravity.CENTER
            setPadding((24 * density).toInt(), 0, (24 * density).toInt(), (22 * density).toInt())
        })

        // Buttons (full-width, stacked, instagram style)
        if (okActionText != null)
            addDialogButton(root, dialog, okActionText, accentColor, true, okAction)
        if (thirdOption != null)
            addDialogButton(root, dialog, thirdOption.first, accentColor, false, thirdOption.second)
        // The last button only closes the dialog. It reads Cancel when there is a confirm action
        // and OK when the dialog is only a notice.
        addDialogButton(root, dialog, if (okActionText != null) "Cancel" else "OK",
            textColor, false) {}

        dialog.setContentView(root)
        // A transparent window background lets the rounded GradientDrawable corners show instead
        // of the default window frame.
        dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Fixed 280dp width with a wrapped height; the other style uses 312dp.
        dialog.getWindow()?.setLayout((280 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    private fun showListsDialog(title: String, description: String,
                                okActionText: String?,
                                thirdOption: Pair<String, () -> Unit>?,
                                okAction: () -> Unit) {
        val dialog = Dialog(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val bg = GradientDrawable().apply {
                setColor(if (isDark) Color.parseColor("#212121") else Color.WHITE)
                cornerRadius = (12 * density).toInt().toFloat()
            }
            background = bg
            // The right padding is smaller than the left, so the right-aligned buttons sit closer
            // to the edge.
            setPadding((24 * density).toInt(), (22 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
        }

        root.addView(TextView(activity).apply {
            text = title
            setTextSize(20f)
            setTextColor(textColor)
            setPadding(0, 0, (12*density).toInt(), (12*density).toInt())
        })
        root.addView(TextView(activity).apply {
            text = description; textSize = 16f
            setTextColor(bodyColor)
            setPadding(0, 0, (12*density).toInt(), (16*density).toInt())
        })

        // Buttons group — right-aligned, zero margins
        val btnContainer = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        // With a third option, the buttons stack vertically and right-aligned, with confirm first
        // and Cancel last.
        if (thirdOption != null) {
            btnContainer.orientation = LinearLayout.VERTICAL
            btnContainer.gravity = Gravity.END
            if (okActionText != null)
                addActionButton(btnContainer, dialog, okActionText, okAction)
            addActionButton(btnContainer, dialog, thirdOption.first, thirdOption.second)
            addActionButton(btnContainer, dialog, "Cancel") {}
        } else {
            // Buttons sit side by side with gravity END. Cancel is added first so the confirm
            // button lands rightmost; without okActionText, only a single OK is shown.
            addActionButton(btnContainer, dialog,
                if (okActionText != null) "Cancel" else "OK") {}
            if (okActionText != null)
                addActionButton(btnContainer, dialog, okActionText, okAction)
        }
        root.addView(btnContainer)

        dialog.setContentView(root)
        dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.getWindow()?.setLayout((312 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    /** Bold accent-coloured text button for the YouTube-style dialog. */
    private fun addActionButton(parent: LinearLayout, dialog: Dialog,
                                label: String, action: () -> Unit) {
        parent.addView(TextView(activity).apply {
            text = label; textSize = 14f; setTextColor(accentColor)
            paint.isFakeBoldText = true
            gravity = Gravity.CENTER
            setPadding(
                (density * 12).toInt(), 0,
                (density * 12).toInt(), 0)
            // At least 64dp wide and, through the layout params, exactly 48dp tall, so short
            // labels still get a full-height tap area.
            minWidth = (64 * density).toInt()
            // Calls dialog.dismiss() before the action, so the action runs with the dialog already
            // closing.
            setOnClickListener { dialog.dismiss(); action() }
        },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (48 * density).toInt()))
    }

    /** Divider followed by a full-width button for the Instagram-style dialog. */
    private fun addDialogButton(parent: LinearLayout, dialog: Dialog,
                                label: String, color: Int, bold: Boolean,
                                action: () -> Unit) {
        // Divider
        parent.addView(View(activity).apply { setBackgroundColor(dividerColor) },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                maxOf(1, (0.5f * density).toInt())))
        // Button
        val h = (48 * density).toInt()
        // A divider is added before every button, so the first button is also separated from the
        // description above it.
        parent.addView(TextView(activity).apply {
            text = label; textSize = 14f; setTextColor(color)
            paint.isFakeBoldText = bold
            gravity = Gravity.CENTER
            // Matches the fixed 48dp height in the layout params, so every button row has the same
            // height.
            minHeight = h
            setOnClickListener { dialog.dismiss(); action() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h))
    }

    /**
     * Builds the sheet listing the recipe's toggles over the activity's content and slides it in.
     * A switch that is on keeps the item hidden; its start value is the saved choice, else the
     * toggle's own "on" (default true).
     */
    fun show(): DialogHelper {
        @Suppress("UNCHECKED_CAST")
        val saved = CrashLogger.instance.runAndPersist(activity, EventSource(0, this)) as Map<String, Boolean>?
            ?: emptyMap()
        val dp = { v: Int -> (v * density).toInt() }
        val root = FrameLayout(activity)
        container = root
        scrim = View(activity).apply {
            setBackgroundColor(Color.BLACK)
            alpha = 0f
            setOnClickListener(RetryClickListener(this@DialogHelper, 0))
        }
        root.addView(scrim, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val r = (12 * density).toInt().toFloat()
        sheet = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            background = GradientDrawable().apply {
                setColor(dialogSurfaceColor)
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            }
            setPadding(0, 0, 0, dp(16))
        }
        // The drag handle: DragTouchListener consumes the whole gesture, so it sits on this fixed
        // strip rather than on the rows.
        sheet.addView(FrameLayout(activity).apply {
            addView(View(activity).apply {
                background = GradientDrawable().apply { setColor(hintColor); cornerRadius = 2 * density }
            }, FrameLayout.LayoutParams(dp(36), dp(4), Gravity.CENTER))
            setOnTouchListener(DragTouchListener(this@DialogHelper))
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)))
        val title = TextView(activity).apply {
            text = capitalize(source)
            textSize = if (isYoutube) 16f else 15f
            setTextColor(textColor)
            paint.isFakeBoldText = true
            gravity = if (isYoutube) Gravity.START else Gravity.CENTER
            setPadding(dp(20), dp(4), dp(20), dp(12))
        }
        sheet.addView(title)
        sheet.addView(createDivider(0))
        val toggles = recipe.optJSONObject("toggles") ?: JSONObject()
        var first = true
        for (id in toggles.keys()) {
            val def = toggles.getJSONObject(id)
            val label = def.optString("label", id)
            val sw = ToggleSwitch(this, saved[id] ?: def.optBoolean("on", true), DialogHandler(this, id, def, 0))
            sw.contentDescription = label
            cache[id] = sw
            if (!first) sheet.addView(createDivider(dp(20)))
            first = false
            val texts = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(activity).apply { text = label; textSize = 15f; setTextColor(textColor) })
                val keep = def.optString("keep")
                if (keep.isNotEmpty()) addView(TextView(activity).apply { text = keep; textSize = 13f; setTextColor(bodyColor) })
            }
            sheet.addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(20), dp(12), dp(20), dp(12))
                addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(sw, LinearLayout.LayoutParams(dp(if (isYoutube) 48 else 44), dp(if (isYoutube) 28 else 26)))
                setOnClickListener(TapListener(sw, 0))
            })
        }
        sheet.addView(TextView(activity).apply {
            text = "Done"; textSize = 14f; setTextColor(accentColor)
            paint.isFakeBoldText = true
            gravity = Gravity.CENTER
            minHeight = dp(48)
            setOnClickListener(RetryClickListener(this@DialogHelper, 1))
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)))
        root.addView(sheet, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        (activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(root,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        sheet.post(FocusAction(this, title, 0))
        return this
    }

    companion object {
        /**
         * The two source values; only "youtube" changes behaviour inside DialogHelper.
         */
        @JvmField val platformNames = setOf("instagram", "youtube")

        /**
         * Uppercases only the first character and leaves the rest untouched; for example,
         * "instagram" becomes "Instagram".
         */
        fun capitalize(s: String): String =
            s.replaceFirstChar { ch -> ch.uppercase() }
    }
}
