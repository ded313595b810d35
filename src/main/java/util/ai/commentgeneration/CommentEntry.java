package util.ai.commentgeneration;

import java.io.Serial;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;

/**
 * Represents a single entry (Kommentar) in the history, associated with a timestamp.
 * It implements Serializable.
 */
@Getter
public class CommentEntry implements Serializable {

    /**
     * Changing this value makes previously serialized entries unreadable.
     */
    @Serial
    private static final long serialVersionUID = 1L; // For serialization versioning

    private final String comment;
    private final Date timestamp;

    /**
     * Creates a new comment entry.
     *
     * @param comment   The text of the comment.
     * @param timestamp The time the comment was created.
     */
    public CommentEntry(String comment, Date timestamp) {
        // The timestamp may be null; toString then prints "No Timestamp".
        this.comment = comment;
        this.timestamp = timestamp;
    }

    /**
     * Creates a new comment entry with the current time.
     *
     * @param comment The text of the comment.
     */
    public CommentEntry(String comment) {
        this(comment, new Date());
    }

    /**
     * Returns a string representation of the comment entry, including the timestamp.
     * Format: "[dd.MM.yyyy HH:mm:ss] Comment text"
     *
     * @return The formatted string representation.
     */
    @Override
    public String toString() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String formattedDate = (timestamp != null) ? sdf.format(timestamp) : "No Timestamp";
        return "[" + formattedDate + "] " + comment;
    }

    /**
     * Compares this CommentEntry to another object for equality.
     *
     * @param o The object to compare against.
     * @return true if the comments and timestamps are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentEntry that = (CommentEntry) o;
        // Equality includes the timestamp at millisecond precision, so identical text created at
        // different times gives distinct entries.
        return Objects.equals(comment, that.comment) &&
                Objects.equals(timestamp, that.timestamp);
    }

    /**
     * Returns the hash code for this CommentEntry.
     *
     * @return The hash code based on comment and timestamp.
     */
    @Override
    public int hashCode() {
        return Objects.hash(comment, timestamp);
    }
}
