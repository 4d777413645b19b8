/**
 * Bundle of AI settings as public fields: ranges, kind, attack and movement flags.
 */
public class AiInfo {
	public int iq = 0;
	public boolean selfAttack = false;
	public int kind = 0;
	public int alertRange = 0;
	public int attackRange = 0;
	public boolean magicAttack = false;
	public boolean stationary = false;
	public boolean flying = false;
}
