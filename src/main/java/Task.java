/**
 * Holds one task's type index, main flag, done flag, index, title, stage and killTarget array,
 * which starts null.
 */
public class Task {

    public int typeIndex;
    public boolean isMain;
    public boolean done;
    public int index;
    public String title;
    public int stage;
    public int[] killTarget;

    public Task() {
        killTarget = null;
    }
}
