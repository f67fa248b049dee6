package app.model;

public class LikeChangeEvent {

    private int position;
    private String quoteId, quoteType;

    /**
     * Only position, quoteId and quoteType are kept; getters return them exactly as given here.
     */
    public LikeChangeEvent(Boolean like, int position, String totalLikes, String quoteId, String quoteType){
        this.position = position;
        this.quoteId = quoteId;
        this.quoteType = quoteType;
    }

    public String getQuoteId(){
        return quoteId;
    }

    public int getPosition(){
        return position;
    }

    public String getQuoteType(){
        return quoteType;
    }

}
