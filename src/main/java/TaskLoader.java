public class TaskLoader {
   public static Task[] tasks;
   public static int mainTaskCount;
   public static int sideTaskCount;

   public static void loadTasks() {
      String text = GameWorld.canvas.readResourceText("/option/task.txt");
      int countStart = text.indexOf("=", text.indexOf("@count", 0));
      int count = Integer.parseInt(text.substring(countStart + 1, text.indexOf("\r\n", countStart)));
      tasks = new Task[count];
      int position = text.indexOf("=", text.indexOf("@maincount", countStart));
      mainTaskCount = Integer.parseInt(text.substring(position + 1, text.indexOf("\r\n", position)));
      sideTaskCount = count - mainTaskCount;
      boolean mainTask = true;

      for(int index = 0; index < count; ++index) {
         // With count 10 and maincount 6, indices 0 to 5 are main tasks and 6 to 9 are side tasks.
         if(mainTaskCount == index) {
            mainTask = false;
         }

         int taskStart = text.indexOf("=", text.indexOf("@task", position));
         String title = text.substring(taskStart + 1, text.indexOf("|", taskStart));
         position = text.indexOf("=", text.indexOf("@sw", taskStart));
         int typeIndex = Integer.parseInt(text.substring(position + 1, text.indexOf("|", position)));
         int[] levels = null;
         // "@km" is optional and only belongs to this task if it comes before the next "@task"
         if(text.indexOf("@km", position) != -1 && text.indexOf("@km", position) < text.indexOf("@task", position) || text.indexOf("@km", position) != -1 && text.indexOf("@task", position) == -1) {
            position = text.indexOf("@km=", position);
            // Without @km, the entry's killTarget stays null; parseIntList gets the text between
            // "@km=" and the next '|'.
            levels = ImageUtil.parseIntList(text.substring(position + 4, text.indexOf("|", position)), 2);
         }

         tasks[index] = new Task();
         tasks[index].index = index;
         tasks[index].isMain = mainTask;
         tasks[index].done = false;
         tasks[index].title = title;
         tasks[index].typeIndex = typeIndex;
         tasks[index].killTarget = levels;
      }

   }
}
