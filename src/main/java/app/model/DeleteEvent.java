package app.model;

/**
 * Carries a deleted quote with its list position and quote type; there are no setters.
 */
public class DeleteEvent {

    private Quote item;
    private int position;
    private String quoteType;

    public DeleteEvent(Quote item, int position, String quoteType){
        this.item = item;
        this.position = position;
        this.quoteType = quoteType;
    }

    public Quote getItem(){
        return item;
    }

    public int getPosition(){
        return position;
    }

    public String getQuoteType(){
        return quoteType;
    }
}
