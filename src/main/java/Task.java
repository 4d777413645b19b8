public class Task {

    public int typeIndex;
    public boolean locked;
    public boolean bought;
    public int amount;
    public String title;
    public int quantity;
    public int[] levels;

    public Task() {
        levels = null;
    }
}
