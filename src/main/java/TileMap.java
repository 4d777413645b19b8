/*
 * Loads a tile map from a binary resource and paints it cell by cell from lazily cached sheet
 * images. readMap fills the map size, sheets, cells, anchored objects and a [layer][column][row]
 * grid of cell ids. paintLayers draws every layer except the last, and paintTopLayer draws the
 * last one. Collision values come from a text resource that loadMapValues parses into static
 * tables shared by all maps, and collisionOf matches a cell to them through its sheet's image
 * path. tileWidth and tileHeight are also static, so the most recent readMap sets them for every
 * instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap{

	/**
	 * Parallel to collisionTables: entry i names the sheet images whose collision values are in
	 * collisionTables[i]. Both stay null until loadMapValues parses non-empty text.
	 */
	static String[] mapNames = null;
	static int[][] collisionTables = null;

	public int pixelWidth;			 // map pixel width
	public int pixelHeight;			 // map pixel height
	public static int tileWidth = 16;		 // tile pixel width
	public static int tileHeight = 16;		 // tile pixel height
	public int columns;			     // map col count
	public int rows;			     // map row count
	public TileSheet[] sheets;				// sprite sheet
	public TileCell[] cells;					    // cell
	public CellInfo[][] tileGrid;
	public Anchor[] objects;
	public short[][][] layerTiles;		// layer-cell id

	/**
	 * Negative ids give 1, while id 0 and cells whose sheet path matches no map name give 0.
	 * Otherwise the value is indexed by the cell's tile position in its sheet, row-major: a
	 * 128-pixel-wide sheet holds 8 tiles per row, so srcX 32, srcY 48 reads entry 3 × 8 + 2 = 26.
	 * A positive id must name an existing cell.
	 */
	int collisionOf(int tileId){
		if (tileId < 0)
		{
			return 1;
		}
		if (tileId == 0)
		{
			return 0;
		}
		if (mapNames == null)
		{
			return 0;
		}
		TileCell cellInfo = findCell(tileId);
		TileSheet spriteSheet = findSheet(cellInfo.sheetId);
		int k = -1;
		for (int l = 0; l < mapNames.length; l++) {
			// A substring match in either direction counts, and the first matching name wins.
			if (spriteSheet.imagePath.indexOf(mapNames[l]) == -1 && mapNames[l].indexOf(spriteSheet.imagePath) == -1)
				continue;
			k = l;
			break;
		}

		if (k == -1)
		{
			return 0;
		}

		int[] tileIndexes = collisionTables[k];

		// The sheet image must be loaded because its width sets the number of tiles per row.
		if (spriteSheet.image == null) {
			spriteSheet.image = ImageUtil.loadImage(spriteSheet.image, spriteSheet.imagePath);
		}

		int imageWidth = spriteSheet.image.getWidth();
		int imageHeight = spriteSheet.image.getHeight();
		int tileCount_x = imageWidth / tileWidth;
		int tileCount_y = imageHeight / pixelHeight;
		int tileIndex_x = cellInfo.srcX / tileWidth;
		int tileIndex_y = cellInfo.srcY / tileHeight;
		return tileIndexes[tileIndex_y*tileCount_x+tileIndex_x];
    }

	static void loadMapValues(GameCanvas canvas) {
		String mapValues = canvas.readResourceText("/option/mapValue.txt");
		if (mapValues == null || mapValues.equals("")){
			return;
		}
		int mapNamesIndex = 0;
		String mapName = null;
		int pos = 0;
		int endPos = 0;
		endPos = mapValues.indexOf("=",mapValues.indexOf("@count",mapNamesIndex));
		pos = mapValues.indexOf("\r\n",endPos);
		int count = Integer.parseInt(mapValues.substring(endPos+1,pos));
		mapNames = new String[count];
		collisionTables = new int[count][];
		for (int i = 0; i < count; i++){
			pos = mapValues.indexOf("=",mapValues.indexOf("@mapName=",pos));
			mapName = mapValues.substring(pos+1,mapValues.indexOf("\r\n",pos));
			mapNames[i] = mapName;
			endPos = mapValues.indexOf("=",mapValues.indexOf("@mapTileCount=",pos));
			int tileCount = Integer.parseInt(mapValues.substring(endPos+1,mapValues.indexOf("\r\n",endPos)));
			collisionTables[i] = new int[tileCount];
			endPos = mapValues.indexOf("=",mapValues.indexOf("@detail=",endPos));
			pos = mapValues.indexOf("\r\n",endPos);
			String detail = mapValues.substring(endPos+1,pos);
			int detailStart = 0;
			int commaPos = 0;
			for (int j = 0; j < tileCount; j++){
				commaPos = detail.indexOf(",",detailStart);
				// The last entry has no trailing comma, so it runs to the end of the detail text.
				if (commaPos == -1){
					commaPos = detail.length();
				}
				String entry = detail.substring(detailStart,commaPos);
				detailStart = commaPos+1;
				int cutInt = Integer.parseInt(entry.substring(entry.indexOf(":",0)+1,entry.length()));
				collisionTables[i][j] = cutInt;
			}
		}
	}

	/**
	 * Drops only the cached sheet images; paintCell and collisionOf reload them when next needed.
	 */
	void clearImages() {
		if (sheets != null)
			for (int i = 0; i < sheets.length; i++) {
				sheets[i].image = null;
			}
	}

	/**
	 * Drops all map data, so painting and collision lookups need a fresh load first.
	 */
	void release() {
		if (sheets != null) {
			for (int i = 0; i < sheets.length; i++) {
				sheets[i].image = null;
			}
			sheets = null;
		}
		cells = null;
		tileGrid = null;
		layerTiles = null;
	}

	TileSheet findSheet(int sheetId) {
		for (int j = 0; j < sheets.length; j++)
			if (sheets[j].id == sheetId)
				return sheets[j];

		return null;
	}

	TileCell findCell(int cellId) {
		if (cells == null) {
			return null;
		} else {
			for (int j = 0; j < cells.length; j++)
				if (cells[j].id == cellId)
					return cells[j];

			return null;
		}
	}

	/**
	 * Draws the cell at (mapCol, mapRow) for each layer except the last, bottom layer first. Where
	 * the bottom layer is empty it fills the tile black before the upper layers are drawn. Columns
	 * or rows past the map's size draw nothing.
	 */
	public void paintLayers(Graphics g, int screenX, int screenY, int mapCol, int mapRow) {
		if (mapCol >= columns || mapRow >= rows)
			return;
		// * 1 background *
		for (int cellId = 0; cellId < layerTiles.length - 1; cellId++){
			if (cellId == 0 && layerTiles[cellId][mapCol][mapRow] == 0) {
				int currentColor = g.getColor();
				g.setColor(0, 0, 0);
				g.fillRect(screenX, screenY, tileWidth, tileHeight);
				g.setColor(currentColor);
			}
			paintCell(g, screenX, screenY, layerTiles[cellId][mapCol][mapRow]);
		}
	}

	/**
	 * Draws only the last layer, so it can be painted after, and over, other content.
	 */
	public void paintTopLayer(Graphics g, int screenX, int screenY, int mapCol, int mapRow) {
		if (mapCol >= columns || mapRow >= rows)
			return;
		// * 3 foreground *
		paintCell(g, screenX, screenY, layerTiles[layerTiles.length-1][mapCol][mapRow]);
	}

	/**
	 * Ids of 0 and below are empty. The sheet image is loaded on first use, and if it still cannot
	 * be loaded the cell is skipped.
	 */
	public void paintCell(Graphics g, int x, int y, int cellId) {
		if (cellId <= 0)
			return;

		TileCell cellInfo = findCell(cellId);
		TileSheet spriteSheet = findSheet(cellInfo.sheetId);
		byte transform = ImageUtil.getTransform(cellInfo.mirror, cellInfo.rotation);
		if (spriteSheet.image == null) {
			spriteSheet.image = ImageUtil.loadImage(spriteSheet.image, spriteSheet.imagePath);
		}

		if (spriteSheet.image == null)
			return;

		ImageUtil.drawRegion(g, spriteSheet.image, cellInfo.srcX, cellInfo.srcY, cellInfo.width, cellInfo.height, transform, x, y, 0);
	}

	public TileMap(String fn) {
		readMap(fn);
	}

	public TileMap() {

	}

	public void load(String fn) {
		readMap(fn);
	}

	/**
	 * Returns {dx, dy} from the first entry for this frame, or {0, 0} when none matches.
	 */
	private int[] lookupOffset(int frame, int[][] offsets) {
		int[] off = new int[2];
		for (int i = 0; i < offsets.length; i++) {
			if (offsets[i][0] == frame) {
				off[0] = offsets[i][1];
				off[1] = offsets[i][2];
				return off;
			}
		}
		return off;
	}

	/**
	 * Reads in this order: four ints for map pixel size and tile size; the sheets (a byte count,
	 * then a byte id and a UTF path per sheet); the cells (an int count, then shorts id, sheetId,
	 * srcX, srcY and bytes width, height, mirror, rotation per cell); an optional anchor block;
	 * and the layers. Any exception is printed and loading stops, keeping the fields read so far.
	 * The method always returns true.
	 */
	private boolean readMap(String fn) {
		try {
			InputStream inputstream = getClass().getResourceAsStream(fn);
			DataInputStream datainputstream = new DataInputStream(inputstream);
			pixelWidth = datainputstream.readInt();
			pixelHeight = datainputstream.readInt();
			tileWidth = datainputstream.readInt();
			tileHeight = datainputstream.readInt();
			// A 320×240 map with 16-pixel tiles gives 20 columns and 15 rows.
			columns = pixelWidth / tileWidth;
			rows = pixelHeight / tileHeight;
			byte sheetCount = datainputstream.readByte();
			sheets = new TileSheet[sheetCount];
			for (int i = 0; i < sheetCount; i++) {
				short sheetIndex = datainputstream.readByte();
				String spriteLabel = datainputstream.readUTF();
				TileSheet spriteSheet = new TileSheet();
				spriteSheet.id = sheetIndex;
				spriteSheet.imagePath = spriteLabel;
				sheets[i] = spriteSheet;
				spriteLabel = null;
			}

			cells = new TileCell[datainputstream.readInt()];
			for (int j = 0; j < cells.length; j++) {
				short basePrice = datainputstream.readShort();
				short itemCode = datainputstream.readShort();
				short maxStack = datainputstream.readShort();
				short variants = datainputstream.readShort();
				byte rarity = datainputstream.readByte();
				byte level = datainputstream.readByte();
				byte category = datainputstream.readByte();
				byte slot = datainputstream.readByte();
				TileCell cellInfo = new TileCell();
				cellInfo.id = basePrice;
				cellInfo.sheetId = itemCode;
				cellInfo.srcX = maxStack;
				cellInfo.srcY = variants;
				cellInfo.width = rarity;
				cellInfo.height = level;
				cellInfo.mirror = category;
				cellInfo.rotation = slot;
				cells[j] = cellInfo;
				cellInfo = null;
			}

			int hasAnchors = datainputstream.readByte();
			if (hasAnchors == 1) {
				int[][] anchorOffsets = new int[datainputstream.readInt()][];
				for (int i = 0; i < anchorOffsets.length; i++) {
					anchorOffsets[i] = new int[3];
					anchorOffsets[i][0] = datainputstream.readShort();
					anchorOffsets[i][1] = datainputstream.readShort();
					anchorOffsets[i][2] = datainputstream.readShort();
				}

				int objectCount = datainputstream.readInt();
				objects = new Anchor[objectCount];
				for (int i = 0; i < objectCount; i++) {
					objects[i] = new Anchor();
					objects[i].x = datainputstream.readShort();
					objects[i].y = datainputstream.readShort();
					objects[i].frame = datainputstream.readShort();
					int off[] = lookupOffset(objects[i].frame, anchorOffsets);
					objects[i].x += off[0];
					objects[i].y += off[1];
					// The offset is looked up with the frame value as stored in the file, and the
					// frame is decremented only afterwards.
					objects[i].frame--;
				}
			} else {
				objects = new Anchor[0];
			}

			int layerCount = datainputstream.readInt();
			// Each layer is stored column by column, with every row of column 0 first, matching
			// the [layer][column][row] index used for painting.
			layerTiles = new short[layerCount][columns][rows];
			for (int layer = 0; layer < layerCount; layer++)
				for (int col = 0; col < columns; col++)
					for (int row = 0; row < rows; row++) {
						layerTiles[layer][col][row] = datainputstream.readShort();
					}

			datainputstream.close();
			inputstream = null;
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		System.gc();
		return true;
	}
}
