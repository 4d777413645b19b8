/**
 * Plain holder of an animation id and two strings; the constructor sets nothing.
 */
public class NpcInfo {
	public int animId;
	public String name;
	public String headImage;

	public NpcInfo() {
	}
}
