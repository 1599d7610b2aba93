// Receives the index chosen in a Menu
public interface ClickListener {

    /**
     * GameCanvas switches on index alone: 0 is Walk, 1 Fight, 2 Exit in its menu.
     */
    void onClick(Menu menu, int x, int index);
}
