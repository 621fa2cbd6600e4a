/*
 * Domain object for a favorites screen, carrying only parent and name.
 */
package com.dradalor.lutronhome.model;

public class FavoriteScreen extends DradalorDomainObject {

    public FavoriteScreen(DradalorDomainObject parent, String name) {
        super(parent, DradalorObjectType.FavoriteScreen, name);
    }

}
