public class NpcInfo {
	public int id;
	public String text;
	public String label;

	public NpcInfo() {
	}
}
