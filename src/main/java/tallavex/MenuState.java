package tallavex;

class MenuState {
   int cellWidth;
   int cellHeight;
   int itemCount;
   int selectedIndex;
   String[] labels;
   boolean[] enabled;
}
