/**
 * Keeps static state for in-game purchase offers. getDescription turns an offer index into its
 * prompt text and, as a side effect, sets priceTier and pendingText. launchSmsPayment reads those
 * two fields right after that call and passes everything to PaymentCanvas.launch. markUnlocked and
 * isUnlocked share five boolean flags keyed by offer index. isRunningOnEmulator checks several
 * runtime signs and reports whether any of them matches.
 */
public class Achievements {
    

    
    
    
    private static int lastSelected = 0;

    public static int selectedTab = -1;
    
    /**
     * Flag for offer index 0 in markUnlocked and isUnlocked.
     */
    static boolean unlockedLevelUp = false;
    
    
    static boolean pendingAward = false;
    
    
    

    

    
    /**
     * Flag for offer index 7 in markUnlocked and isUnlocked.
     */
    static boolean unlockedSkills = false;

    
    /**
     * Flag for offer index 8 in markUnlocked and isUnlocked.
     */
    static boolean unlockedCompanion = false;

    
    /**
     * Flag for offer index 10 in markUnlocked and isUnlocked.
     */
    static boolean unlockedRelic = false;
    
     static int levelCap = 999;
     
     
    /**
     * Flag for offer index 9 in markUnlocked and isUnlocked.
     */
    static boolean unlockedTreasure = false;

    
    public static int coinCount = 0;
    

    static int tempCounter = 0;
    
    static int tempIndex = 0;

    static int tempAmount;
    /**
     * Written only by getDescription and read by launchSmsPayment, so it holds the tier of the
     * last index described; an index outside 0–13 leaves the previous value in place.
     */
    static int priceTier;
    /**
     * Set to a single space by getDescription for indices 0–10 and left as it was for any other
     * index; launchSmsPayment puts another space before it and GameCanvas.logoText after it.
     */
    static String pendingText;

    static boolean unlockedRewards = false;
    
    
    
    
    
    
    /**
     * Runs two separate switches. The first sets priceTier to 2 for 0–6 and 8–13 and to 4 for 7.
     * The second appends the offer text and sets pendingText. Indices 11–13 get a tier but no
     * text, so they return an empty string, as does any index outside 0–13. Example: index 7
     * yields priceTier 4 and the long story text; index 12 yields priceTier 2 and "".
     */
    public static String getDescription(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                priceTier = 2;
                break;
            case 7:
                priceTier = 4;
                break;
            
        }
        StringBuffer buf = new StringBuffer();
        switch (index) {
            case 0:{
                    buf.append("Khởi động trợ giúp gấp đôi (tiền, kinh nghiệm)?");
                    pendingText = " ";
                    break;
                }
            case 1:{
                    buf.append("Lập tức nhận được 5000 đồng vàng，để bạn không còn lo lắng mỗi khi phải mua hàng trong game");
                    pendingText = " ";
                    break;
                }
            case 2:{
                    buf.append("Đẳng cấp lập tức tăng 3 cấp，và nhận được 2000 đồng vàng?");
                    pendingText = " ";
                    break;
                }
            case 3:{
                    // Index 3 has two offers: OptionMenu.savedChoice 0 picks the first text, and
                    // any other value picks the second.
                    if (OptionMenu.savedChoice == 0) {
                        buf.append(" Mua Thượng cổ Thần khí thượng bộ，“Đồ Long”và“Tử Sương giáp chiến”，cho bạn kiêu ngạo thế gian，không gì cản nổi");
                    } else {
                        buf.append("Mua Thượng cổ Thần khí hạ bộ，“Tử Sương giáp chiến”、“Ủng chiến Tử Sương”、“Gương Phong Ma”，cho bạn phong sinh thủy khởi，thẳng tiến không lùi");
                    }
                    pendingText = " ";
                    break;
                }
            case 4:{
                    buf.append("Sắp xếp lại tất cả điểm năng lực và điểm thuộc tính?");
                    pendingText = " ";
                    break;
                }
            case 5:{
                    buf.append("Đầy máu đầy ma phục sinh tại miền đất cũ，trong chớp mắt giết chết quân địch，tặng đồng vàng 2000，giúp bạn thoải mái qua cửa");
                    pendingText = " ";
                    break;
                }
            case 6:{
                    buf.append("Mua điểm năng lực 【5 điểm】và nhận được 2000 đồng vàng，để bạn không còn phải lo lắng về hạn chế của điểm năng lực");
                    pendingText = " ";
                    break;
                }
            case 7:{
                    buf.append("Vận mệnh Xích Viêm và Hiểu Tiểu Tô gắn kết với nhau từ đây，đợi chờ xem giữa họ là một âm mưa động trời？hay sẽ là hạnh phúc？Anh ta liệu có thể quyết định được số phận mình？Giữa anh ta và Tiểu Tô sẽ có tình yêu vương vấn sao đây。Tất cả đều trong tay bạn，tiếp tục tình tiết gay cấn hồi sau");
                    pendingText = " ";
                    break;
                }
            case 8:{
                    buf.append("Sau khi khởi động tất cả các tình tiết");
                    pendingText = " ";
                    break;
                }
            case 9:{
                    buf.append("Khởi động giới hạn đẳng cấp cao nhất");
                    pendingText = " ";
                    break;
                }
            case 10:{
                    buf.append("Một trong Thượng cổ Thần khí là “Hổ phách”，nổi tiếng ngang với “Đồ Long”，người ta thường nói “Đồ Longgiả nhất bá，Hồ phách giả nhất nhân，đắc nhất giả nhi dũng xưng vương”，Mua“Hổ phách”");
                    pendingText = " ";
                    break;
                }

        }

       

        return buf.toString();
    }



  
    /**
     * Returns true at the first sign that matches, in this order: any of three class names can be
     * loaded, then the memory size, then two platform names. A missing class throws
     * ClassNotFoundException, which is caught and ignored so that the next check still runs. The
     * method returns false only when no check matches.
     */
    public static boolean isRunningOnEmulator() {
        try {
            if (Class.forName("emulator.Emulator")  != null){
                return true;
            }
        } catch (ClassNotFoundException ex) {

        }

        try {
            if (Class.forName("java.applet.Applet")  != null){
                return true;
            }
        } catch (ClassNotFoundException ex) {

        }
        try {
            if (Class.forName("XConnection")  != null){
                return true;
            }
        } catch (ClassNotFoundException ex) {

        }
        // 总内存正好为 8000000 字节时视为模拟器
        if(Runtime.getRuntime().totalMemory() == 8000000){
             return true;
        }
        // The platform property is compared against each of the two names in turn; only an exact,
        // case-sensitive match returns true.
        if(System.getProperty("microedition.platform").equals("SunMicrosystems_wtk")){
             return true;
        }
        if(System.getProperty("microedition.platform").equals("j2me")){
             return true;
        }
        return false;
    }


    
    /**
     * Java evaluates arguments from left to right, so getDescription(index), the third argument,
     * sets priceTier and pendingText before they are read as the fourth and eighth arguments.
     * Reading either field before that call would pass the values left over from an earlier index.
     * The result of PaymentCanvas.launch is returned as is.
     */
    public static boolean launchSmsPayment(int index) {
        
        return PaymentCanvas.launch(GameWorld.canvas.midlet, GameWorld.canvas,
                getDescription(index), priceTier, 0, true, GameCanvas.gameName+ "sms",
                " "+pendingText+GameCanvas.logoText);
    }

    /**
     * Only indices 0, 7, 8, 9 and 10 have a flag. Any other index falls through the switch and
     * changes nothing.
     */
    public static void markUnlocked(int index) {
        switch (index) {
            case 0:
                unlockedLevelUp = true;
                break;
            case 7:
                unlockedSkills = true;
                break;
            case 8:
                unlockedCompanion = true;
                break;
            case 9:
                unlockedTreasure = true;
                break;
            case 10:
                unlockedRelic = true;
                break;
        }
        
    }

    /**
     * Uses the same index-to-flag mapping as markUnlocked, and any other index gives false.
     * Example: markUnlocked(9) sets unlockedTreasure, after which isUnlocked(9) returns true.
     */
    public static boolean isUnlocked(int index) {
        boolean result = false;
        switch (index) {
            case 0:
                result = unlockedLevelUp;
                break;
            case 7:
                result = unlockedSkills;
                break;
            case 8:
                result = unlockedCompanion;
                break;
            case 9:
                result = unlockedTreasure;
                break;
            case 10:
                result = unlockedRelic;
                break;
        }
       

        return result;
    }

 
}
