package app.model;

/**
 * Carries a deleted quote with its list position and title; there are no setters.
 */
public class DeleteEvent {

    private Quote item;
    private int position;
    private String title;

    public DeleteEvent(Quote item, int position, String title){
        this.item = item;
        this.position = position;
        this.title = title;
    }

    public Quote getItem(){
        return item;
    }

    public int getPosition(){
        return position;
    }

    public String getTitle(){
        return title;
    }
}
