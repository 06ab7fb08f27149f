/*
 * Models a place for Gson and converts locally stored place forms into it. The list convert
 * restores settings once, then turns each form into a Place whose creator is the current user; the
 * single convert fills in defaults for the fields a form lacks. The place status is kept as an
 * enum name string and converted back to the enum on read.
 */
package by.soldalio.quadmaps.models.net;

import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.model.Settings;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Place {

    @Expose private Boolean   personal;
    @Expose private CustomerLink  creator;
    @Expose private String  id;
    @Expose private String  description;
    @Expose private String  country;
    @Expose private String  city;
    @Expose private Integer favoritesCount;
    @Expose private Boolean favorite;
    @Expose private Integer visitorsCount;
    @Expose private String  pictureId;
    @Expose private Location location;
    @Expose private Long    creationDate;
             private String  status;
    // ------------------------------------------------------------------------------------------

    public Place () {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public static List <Place> convert( List <PlaceAddFormDB> db ) {
        // restore() runs before getCurrentUser is read, so the user comes from the restored
        // settings.
        Settings settings = Settings.getInstance();
                 settings.restore();

        List <Place> places = new ArrayList<>();
                 // An empty list gives an empty result, and a null list throws
                 // NullPointerException. Every form gets the same current user, each wrapped in a
                 // new CustomerLink.
                 for (PlaceAddFormDB form: db) {
                      places.add( convert( form, settings.getCurrentUser() ) );
                 }

        return places;
    }

    public static Place convert( PlaceAddFormDB model, Customer customer ) {
        Place place = new Place();
        // String concatenation turns the form id into text; for example, 42 becomes "42".
        place.setId( "" + model.getId() );
        place.setPictureId( model.getPhotoFileUri() );
        // Counts start at zero, country and city as empty strings rather than null, and personal
        // is true for every converted form.
        place.setVisitorsCount( 0 );
        place.setFavoritesCount( 0 );
        place.setDescription( model.getDescription() );
        place.setCountry( "" );
        place.setCity( "" );
        place.setPersonal( true );

        Location location = new Location();
        location.setLat( model.getGpsLat() );
        location.setLon( model.getGpsLon() );

        place.setLocation( location );
        // A null customer makes the CustomerLink constructor throw.
        place.setCreator( new CustomerLink( customer ) );
        // The creation date is fixed at 0L and favorite at false; neither is read from the form.
        place.setCreationDate( 0L );
        place.setFavorite( false );
        place.setPlaceStatus( model.getPlaceStatus() );
        return place;
    }

    public String getId() {
        return id;
    }

    public void setPictureId( String pictureId ) {
        this.pictureId = pictureId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity( String city ) {
        this.city = city;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite( Boolean favorite ) {
        this.favorite = favorite;
    }

    public Boolean getPersonal() {
        return personal;
    }

    public void setPersonal( Boolean personal ) {
        this.personal = personal;
    }

    public CustomerLink getCreator( ) {
        return creator;
    }

    public void setCreator( CustomerLink creatorLink ) {
        this.creator = creatorLink;
    }

    public Integer getVisitorsCount() {
        return visitorsCount;
    }

    public void setVisitorsCount( Integer visitorsCount ) {
        this.visitorsCount = visitorsCount;
    }

    public Integer getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount( Integer favoritesCount ) {
        this.favoritesCount = favoritesCount;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation( Location location ) {
        this.location = location;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate( Long creationDate ) {
        this.creationDate = creationDate;
    }

    public PlaceAddFormDB.PlaceStatus getPlaceStatus(){
        // Rebuilds the enum from the stored name through PlaceStatus.forName.
        return PlaceAddFormDB.PlaceStatus.forName( status );
    }

    public void setPlaceStatus( PlaceAddFormDB.PlaceStatus status ){
        // Stores the enum's name(); a null status throws NullPointerException.
        this.status = status.name();
    }

    // ------------------------------------------------------------------------------------------
}
