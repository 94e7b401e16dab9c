/*
 * Describes a menu entry by numeric id, icon resource, title, group name, group id and a showAs
 * value, and builds a default entry list. generateMenus creates the login, register and
 * forgot-password entries in the "home" group, with the platform's default app icon and titles
 * read from the given context's strings.
 */
package tallevex.besi.Menu;

import android.content.Context;

import tallevex.besi.R;

import java.util.ArrayList;

public class AppMenu
{
    /**
     * Ids given to entries and compared against getId; the values run from 0 to 15, with
     * MENU_ABOUT set apart at 100.
     */
    public static int MENU_LOGIN=0,MENU_REGISTER=1, MENU_LOGOUT=2,MENU_FORGOT_PASSWORD=3, MENU_CHANGE_PASSWORD=4,
            MENU_ADD_PROPERTY=5, MENU_PROFILE=6, MENU_LIST_PROPERTY=7, MENU_MEMBER_SETTINGS=8,
            MENU_SEARCH=9, MENU_EDIT_PROFILE=10,MENU_SHARE=11, MENU_EDIT_PROPERTY=12, MENU_BOOKMARK_LIST=13,
            MENU_MEMBERSHIP=14, MENU_DELETE_PROPERTY =15, MENU_ABOUT=100;

    private int id, icon;
    private String title, group;
    private int groupId;
    private int showAs;

    /**
     * Sets every field to zero or an empty string; showAs keeps Java's default of 0.
     */
    public AppMenu(){
        this.id=0;
        this.icon=0;
        this.title="";
        this.group="";
        this.groupId=0;
    }

    /**
     * Leaves groupId at 0 and showAs at its default of 0.
     */
    public AppMenu(int id,int icon, String title, String group){
        this.id=id;
        this.icon=icon;
        this.title=title;
        this.group=group;
        this.groupId=0;
    }

    public AppMenu(int id,int icon, String title,String group, int groupId, int showAs){
        this.id=id;
        this.icon=icon;
        this.title=title;
        this.group=group;
        this.groupId=groupId;
        this.showAs=showAs;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getShowAs() {
        return showAs;
    }

    public void setShowAs(int showAs) {
        this.showAs = showAs;
    }

    private int menu;

    /**
     * Returns a new list of three entries in fixed order: login, register, forgot password. The
     * context serves only to resolve the titles.
     */
    public static ArrayList<AppMenu> generateMenus(Context context)
    {
        ArrayList<AppMenu> items=new ArrayList<>();

        items.add(new AppMenu(MENU_LOGIN,android.R.drawable.sym_def_app_icon,context.getString(R.string.label_login), "home"));
        items.add(new AppMenu(MENU_REGISTER,android.R.drawable.sym_def_app_icon,context.getString(R.string.label_register), "home"));
        items.add(new AppMenu(MENU_FORGOT_PASSWORD,android.R.drawable.sym_def_app_icon,context.getString(R.string.label_forgot_password), "home"));
        return items;
    }

}
