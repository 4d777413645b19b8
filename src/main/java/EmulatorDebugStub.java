/**
 * Prints a fixed warning line; comparing an instance with equals throws an exception instead of
 * returning.
 */
public class EmulatorDebugStub {

    public void printWarning() {
        System.out.println("Hack KEmulator (Disable memory view)"); 
    }

    public boolean equals(Object o) {
        // Always throws ArithmeticException
        System.out.println(1 / 0);
        return false;
    }

}
