package app.model;

public class LikeChangeEvent {

    private int position;
    private String name, icon;

    /**
     * Only position, name and icon are kept; getters return them exactly as given here.
     */
    public LikeChangeEvent(Boolean like, int position, String qno, String name, String icon){
        this.position = position;
        this.name = name;
        this.icon = icon;
    }

    public String getName(){
        return name;
    }

    public int getPosition(){
        return position;
    }

    public String getIcon(){
        return icon;
    }

}
