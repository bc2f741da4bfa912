/*
 * Applies each animation frame's Float to one of three targets chosen by kind. The animator must
 * produce Float values, and target must match the type that kind expects, or the `as` cast throws.
 */
package app.tortatec.focus

import android.animation.ValueAnimator

class SheetAnimatorUpdater(private val kind: Int, private val target: Any) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val sw = target as ToggleSwitch
                sw.progress = animation.getAnimatedValue() as Float
                sw.invalidate()
            }
            1 -> {
                val dh         = target as DialogHelper
                val translationY = animation.getAnimatedValue() as Float
                dh.sheet.setTranslationY(translationY)
                // The scrim fades as the sheet slides. At translationY 0 it shows the full
                // scrimAlpha; at half the sheet's height it shows half of it (0.4 gives 0.2); at
                // the full height it reaches zero.
                dh.scrim.setAlpha((1f - dh.sheet.getTranslationY() / dh.sheet.getHeight().toFloat()) * dh.scrimAlpha)
            }
            else -> {
                val bs = target as BottomSheet
                val translationY = animation.getAnimatedValue() as Float
                bs.sheetView.setTranslationY(translationY)
                bs.scrim.setAlpha(1f)
            }
        }
    }
}
