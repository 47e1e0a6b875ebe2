package nl.dordator.ro.models;

/**
 * An entry of a news list: an Article or a Banner.
 */
public abstract class ListItem {
}
