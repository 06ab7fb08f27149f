package by.soldalio.quadmaps.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Search form of the news table: text and languages.
 */
public class NewsFilter {
    /**
     * An unset field stays null, and Gson leaves null fields out by default.
     */
    @Expose private String         query;
    @Expose private List<Language> languages;

    public void setQuery(String query) { this.query = query; }
    public void setLanguages(List<Language> languages) { this.languages = languages; }
}
