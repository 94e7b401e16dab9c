/*
 * Declares a public class with no fields or methods.
 */
package tallevex.besi.Menu;

public class NavigationMenuAdapter  {
}
