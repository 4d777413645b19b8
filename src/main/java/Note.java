public class Note {
	public int id;
	public String text;
	public String label;

	public Note() {
	}
}
