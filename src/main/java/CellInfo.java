/**
 * Final, mutable holder of public byte flags, byte kind and short value, without logic.
 */
public final class CellInfo {
	public byte flags;
	public byte kind;
	public short value;

	public CellInfo() {
	}
}
