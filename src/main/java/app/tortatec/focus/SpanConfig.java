/*
 * Colours and text alignment for the quiz dialog, taken from the sheet that opens it. centered is
 * inverted on use: true lays the texts out from the start edge (SolveQuiz.showQuizDialog).
 */
package app.tortatec.focus;

public final class SpanConfig {
    public final int surfaceColor;
    public final int textColor;
    public final int mutedColor;
    public final int accentColor;
    public final int borderColor;
    public final boolean centered;

    public SpanConfig(int surfaceColor, int textColor, int mutedColor, int accentColor, int borderColor,
                      boolean centered) {
        this.surfaceColor = surfaceColor;
        this.textColor = textColor;
        this.mutedColor = mutedColor;
        this.accentColor = accentColor;
        this.borderColor = borderColor;
        this.centered = centered;
    }
}
