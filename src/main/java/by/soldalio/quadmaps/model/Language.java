/*
 * Supported language codes; valueOfOrDefault matches names exactly and returns EN for null or
 * unknown input.
 */
package by.soldalio.quadmaps.model;

public enum Language {
    RU, EN, DE, FR, ES, PT, AR, ZH, TR;
    public static Language valueOfOrDefault(String name) {
        for(Language language:Language.values()){
            if(language.name().equals(name)){
                return language;
            }
        }
        return Language.EN;
    }
}
