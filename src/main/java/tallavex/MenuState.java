/*
 * Plain field holder for a menu list, with no behavior.
 */
package tallavex;

class MenuState {
   int scrollOffset;
   int cursorPos;
   int itemCount;
   int visibleRows;
   String[] labels;
   boolean[] enabled;
}
