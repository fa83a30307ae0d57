/*
 * Exposes one generated resource id through a public static field.
 */
package jp.co.dorsazo.kewpower;

public abstract class ResourceIds {
    public static int resourceId = R.id.cw_create_project;
}
