/**
 * Holds one script instruction: an opcode plus optional texts, string and int argument arrays, an
 * int grid, a target position and numbered integer arguments. Each constructor fills only some of
 * these fields, and several choose by opcode which field gets a value. Code reading a command
 * therefore has to look in the field its opcode expects.
 */
public class ScriptCommand {

    String text;
    String secondaryText;
    String[] textArgs;
    int[] intArgs;
    int[][] intGrid;
    int targetX;
    int targetY;
    int extra;
    int opcode;
    int arg1;
    int arg2;
    int arg3;
    int arg4;
    int arg5;
    boolean enabled;

    public ScriptCommand() {
    }

    public ScriptCommand(int opcode) {
        this.opcode = opcode;
    }

    public ScriptCommand(int arg1, int opcode) {
        this.arg1 = arg1;
        this.opcode = opcode;
    }

    public ScriptCommand(String text, int opcode) {
        this.text = text;
        this.opcode = opcode;
    }

    public ScriptCommand(int[][] intGrid, int opcode) {
        this.intGrid = intGrid;
        this.opcode = opcode;
    }

    // 操作码 10 时第二个参数存入 arg2，否则存入 arg3
    public ScriptCommand(int arg1, int arg2, int opcode) {
        this.arg1 = arg1;
        if (opcode == 10) {
            this.arg2 = arg2;
        } else {
            this.arg3 = arg2;
        }
        this.opcode = opcode;
    }

    public ScriptCommand(String text, int arg1, int opcode) {
        this.arg1 = arg1;
        this.text = text;
        this.opcode = opcode;
    }

    public ScriptCommand(String[] textArgs, int[] intArgs, int opcode) {
        this.textArgs = textArgs;
        this.intArgs = intArgs;
        this.opcode = opcode;
    }

    public ScriptCommand(int arg1, String text, int[] intArgs, int opcode) {
        this.arg1 = arg1;
        this.text = text;
        this.intArgs = intArgs;
        this.opcode = opcode;
    }

    /**
     * The value goes into arg1 for opcodes 14, 46 and 56, into arg4 for 15 and 17, and into arg2
     * for any other opcode. Example: new ScriptCommand(3, 5, 9, 15) stores 9 in arg4 and leaves
     * arg2 at 0.
     */
    public ScriptCommand(int targetX, int targetY, int value, int opcode) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.opcode = opcode;
        if (opcode == 14 || opcode == 46 || opcode == 56) {
            this.arg1 = value;
        } else if (opcode == 15 || opcode == 17) {
            this.arg4 = value;
        } else {
            this.arg2 = value;
        }
    }

    public ScriptCommand(boolean enabled, String secondaryText, int extra, int opcode) {
        this.enabled = enabled;
        this.secondaryText = secondaryText;
        this.extra = extra;
        this.opcode = opcode;
    }

    /**
     * For opcode 48 the value goes into arg4; every other opcode stores it in extra.
     */
    public ScriptCommand(int arg1, int targetX, int targetY, int value, int opcode) {
        this.arg1 = arg1;
        this.targetX = targetX;
        this.targetY = targetY;
        if (opcode == 48) {
            this.arg4 = value;
        } else {
            extra = value;
        }
        this.opcode = opcode;
    }

    /**
     * The parameter order does not follow the field numbering: the first argument fills arg5, the
     * second arg1 and the third arg4.
     */
    public ScriptCommand(int arg5, int arg1, int arg4, int targetX, int targetY, int opcode) {
        this.arg5 = arg5;
        this.arg1 = arg1;
        this.arg4 = arg4;
        this.targetX = targetX;
        this.targetY = targetY;
        this.opcode = opcode;
    }
}
