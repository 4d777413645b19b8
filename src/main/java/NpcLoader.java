public class NpcLoader {
   static NpcInfo[] npcs;

   public static void loadNpcs() {
      String text = GameWorld.canvas.readResourceText("/option/npc.txt");
      int position = text.indexOf("=", text.indexOf("@count"));
      int count = Integer.parseInt(text.substring(position + 1, text.indexOf("\r\n", position)));
      npcs = new NpcInfo[count];

      for(int index = 0; index < count; ++index) {
         // position advances to each entry's @imgHead value, so the next @npc search starts past
         // the previous entry; values run from '=' to the next '|'.
         int valueStart = text.indexOf("=", text.indexOf("@npc", position));
         String name = text.substring(valueStart + 1, text.indexOf("|", valueStart));
         valueStart = text.indexOf("=", text.indexOf("@ani", valueStart));
         int animation = Integer.parseInt(text.substring(valueStart + 1, text.indexOf("|", valueStart)));
         position = text.indexOf("=", text.indexOf("@imgHead", valueStart));
         String headImage = text.substring(position + 1, text.indexOf("|", position));
         npcs[index] = new NpcInfo();
         npcs[index].name = name;
         npcs[index].animId = animation;
         npcs[index].headImage = headImage;
      }

   }
}
