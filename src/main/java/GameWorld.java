import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class GameWorld implements Screen {
	static GameWorld instance;
	static GameCanvas2 screen;
	static MusicPlayer mainMenu;
	static boolean dialogShown;
	static int animTick2;
	static Animation arrowSprite;
	static Animation buttonAnim;
	static int currentMapId;
	static int gameState;
	static boolean isIndoor;
	static boolean isPaused;
	static Vector dropQueue;
	static int coins;

	Hero player;
	AnimationCache handler;
	SpawnController effects;
	ActorUpdater effectManager;
	TileMap assets;
	MapScriptLoader scriptLoader;
	Vector npcs = new Vector();
	Vector enemies = new Vector();
	Vector enemyMoves = new Vector();
	Vector branchOnStat = new Vector();
	Vector hitBoxes = new Vector();
	Vector buttonList = new Vector();
	Vector eventScripts = new Vector();
	Vector extraEntities = new Vector();
	Vector loseContribution = new Vector();
	Vector deadList = new Vector();
	Vector buffs = new Vector();
	Vector lockedDoors = new Vector();
	Vector blockedTiles = new Vector();
	Vector bullets = new Vector();
	Vector shopItems = new Vector();
	int[][] cellFlags = new int[0][2];
	int[] bossFlags = new int[4];
	int[][] directionTable = new int[0][2];
	int[] mapPointStates = new int[0];
	long startTime;
	long frameTime;
	boolean cutsceneRunning, debugMode, soundOn, isBattle, fogEnabled;
	int pendingCount;
	String currentMapName;
	int activeScriptIndex = -1;
	int cameraX2, cameraY;
	int power, hitCount, spawnTimer, shakeTimer;
	String bannerText;
	Object menuOptions;

	static GameWorld getInstance(GameCanvas2 canvas) {
		if (instance == null)
			instance = new GameWorld();
		return instance;
	}

	static void loadStaticImages() {
	}

	static void drawHintArrows(Graphics g, int mode) {
	}

	public void exit() {
	}

	public void enter() {
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void reset() {
	}

	public void dispose() {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	void enterScene(int map, int x, int y, int dir, boolean effect) {
	}

	void paintScene(Graphics g) {
	}

	void paintHud(Graphics g) {
	}

	void addDialog(String s) {
	}

	void addMessage(String s) {
	}

	void showBanner(String s, boolean b) {
	}

	void popState() {
	}

	boolean handleCode(int index) {
		return false;
	}

	void resetAllData() {
	}

	int tryMove(Sprite2 s, int dir) {
		return 0;
	}

	int isBlocked(int col, int row) {
		return 0;
	}

	int[][] coveredCells(int x, int y, int w, int h) {
		return new int[0][2];
	}

	void addDrop(Frame f) {
		branchOnStat.addElement(f);
	}

	Vector concatSprites(Vector a, Vector b) {
		Vector v = new Vector();
		for (int i = 0; i < a.size(); i++)
			v.addElement(a.elementAt(i));
		for (int i = 0; i < b.size(); i++)
			v.addElement(b.elementAt(i));
		return v;
	}

	void showProgress(int step, boolean b) {
	}
}
