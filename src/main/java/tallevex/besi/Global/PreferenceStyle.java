package tallevex.besi.Global;

/**
 * A preference row whose title style is chosen by a number.
 */
public interface PreferenceStyle {
    void setStyle(int style);
}
