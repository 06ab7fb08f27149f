/*
 * One row per point place: server and user ids, a name, coordinates, whether and when it was
 * visited, whether this user created it, and the clickCancel count. Each member is a plain getter
 * or setter with no checks, and every field is boxed, so any value may be null.
 */
package by.soldalio.quadmaps.dao.model;

/**
 * Entity mapped to table "POINT_PLACE": a place near which a visit is looked for.
 */
public class PointPlace {

    private Long id;
    private String serverId;
    private String userId;
    private String name;
    private Double gpsLat;
    /**
     * Second coordinate, paired with gpsLat. The accessors getGpsLot and setGpsLot follow this
     * spelling, so renaming the field means renaming them as well.
     */
    private Double gpsLot;
    private Boolean visited;
    private Boolean createByMy;
    /** Epoch seconds. */
    private Long visitedTime;
    /**
     * A boxed Integer: reading it into an int while it is null throws NullPointerException.
     */
    private Integer clickCancel;

    public PointPlace() {
    }

    /**
     * The arguments follow the field order. Swapping gpsLat and gpsLot, or visited and createByMy,
     * still compiles because the types match, so callers must keep the order.
     */
    public PointPlace(Long id, String serverId, String userId, String name, Double gpsLat, Double gpsLot,
                      Boolean visited, Boolean createByMy, Long visitedTime, Integer clickCancel) {
        this.id = id;
        this.serverId = serverId;
        this.userId = userId;
        this.name = name;
        this.gpsLat = gpsLat;
        this.gpsLot = gpsLot;
        this.visited = visited;
        this.createByMy = createByMy;
        this.visitedTime = visitedTime;
        this.clickCancel = clickCancel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLot() {
        return gpsLot;
    }

    public void setGpsLot(Double gpsLot) {
        this.gpsLot = gpsLot;
    }

    public Boolean getVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public Boolean getCreateByMy() {
        return createByMy;
    }

    public void setCreateByMy(Boolean createByMy) {
        this.createByMy = createByMy;
    }

    public Long getVisitedTime() {
        return visitedTime;
    }

    /**
     * Stored in seconds, so Java millisecond APIs need it times 1000. For example, 1500000000
     * becomes 1500000000000 ms.
     */
    public void setVisitedTime(Long visitedTime) {
        this.visitedTime = visitedTime;
    }

    public Integer getClickCancel() {
        return clickCancel;
    }

    public void setClickCancel(Integer clickCancel) {
        this.clickCancel = clickCancel;
    }
}
