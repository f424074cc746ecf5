/*
 * Holds a commit id, key and timestamp set by the constructor; toString prints the id and key on
 * two lines and leaves out the timestamp.
 */
package app.commit;

import androidx.annotation.NonNull;

public class CommitEntry {
    long commitId;
    String key;
    long timestamp;

    public CommitEntry(long commitId, String key, long timestamp) {
        this.commitId = commitId;
        this.key = key;
        this.timestamp = timestamp;
    }

    public long getCommitId() {
        return commitId;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return "commitId = " + commitId + "\n" +
                "key = " + key;
    }
}
