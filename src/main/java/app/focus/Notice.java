/*
 * Immutable record of one notice: its kind, an at time, a title, body text and a noticeId string.
 * Equality compares all five fields, and kind is compared by identity because enum constants are
 * singletons.
 */
package app.focus;

import java.util.Objects;

public final class Notice {
    public final NoticeKind kind;
    public final long at;
    public final String title;
    public final String text;
    public final String noticeId;

    public Notice(NoticeKind kind, long at, String title, String text, String noticeId) {
        this.kind = kind;
        this.at = at;
        this.title = title;
        this.text = text;
        this.noticeId = noticeId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Notice)) return false;
        Notice that = (Notice) other;
        if (kind != that.kind) return false;
        if (at != that.at) return false;
        if (!Objects.equals(title, that.title)) return false;
        if (!Objects.equals(text, that.text)) return false;
        if (!Objects.equals(noticeId, that.noticeId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // An enum's hashCode is its identity hash, which can change between runs. A Notice's hash
        // is therefore stable only within one process and should not be saved.
        int result = kind.hashCode();
        result = 31 * result + Long.hashCode(at);
        result = 31 * result + title.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + noticeId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Notice(kind=" + kind + ", at=" + at + ", title=" + title + ", text=" + text
                + ", id=" + noticeId + ")";
    }
}
