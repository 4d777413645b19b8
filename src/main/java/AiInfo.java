public class AiInfo {
	public int state = 0;
	public boolean dirty = false;
	public int index = 0;
	public int count = 0;
	public int total = 0;
	public boolean active = false;
	public boolean visible = false;
	public boolean ready = false;
}
