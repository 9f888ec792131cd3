package xyz.belnenix.cloudpos.beans;

/**
 * One cell of the goods picture grid: a placeholder name, a local file path or a server url.
 */
public class GridBean {
    /**
     * Plain holder with setters for all three fields; any of them may stay null.
     */
    private String name;
    private String path;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
