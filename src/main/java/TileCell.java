public final class TileCell {
    public short basePrice;
    public short itemCode;
    public short maxStack;
    public short variants;
    public byte rarity;
    public byte level;
    public byte category;
    public byte slot;
}
