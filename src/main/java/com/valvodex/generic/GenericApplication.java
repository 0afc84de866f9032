/*
 * Sets up the process on start: it stores itself for getAppContext, creates the volumes and
 * purchase managers, then calls appInitialize to build the bundled volumes. Later code reaches the
 * game through getApplication for progress and thumbnails, and through getConcreteClass for which
 * screen class to start.
 */
package com.valvodex.generic;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The framework's application: it keeps the application context, starts the shared managers and
 * lets the game register its concrete screens and set up its bundled volumes.
 */
public abstract class GenericApplication extends Application {
    /** Generic activity class name to the game's subclass; read by getConcreteClass. */
    protected static final HashMap<String, Class<?>> concreteClasses = new HashMap<String, Class<?>>();
    private static GenericApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since the managers and preferences used in appInitialize reach the context
        // through it.
        application = this;
        GenVolumesManager.sharedManager = new GenVolumesManager();
        GenInAppPurchaseManager.sharedManager = new GenInAppPurchaseManager();
        // Runs last, so builtinVolumes finds both managers in place.
        appInitialize();
    }

    /**
     * Sets up the volumes; a game that overrides it registers its concrete classes first.
     */
    protected void appInitialize() {
        try {
            // A failure is only logged, so the app still starts with whatever volumes were added
            // before it.
            builtinVolumes();
        } catch (Exception ex) {
            Log.i("builtinVolumes failed: %s", ex);
        }
    }

    public static Context getAppContext() {
        return application;
    }

    static GenericApplication getApplication() {
        return application;
    }

    /**
     * @return the game's subclass registered for a generic class, or the class itself
     */
    public static Class<?> getConcreteClass(Class<?> genericClass) {
        // The lookup uses the generic class's full name, so the game registers its subclass under,
        // for example, GenSettingsActivity.class.getName().
        Class<?> concreteClass = concreteClasses.get(genericClass.getName());
        return concreteClass != null ? concreteClass : genericClass;
    }

    /**
     * @return the share of the puzzle that the save has done, from 0 to 1
     */
    public abstract float calculatePuzzleProgress(String xmlPuzzle, String xmlProgress);

    /**
     * @return {small, large} thumbnails of the puzzle as the save has it
     */
    public abstract Bitmap[] generatePuzzleThumbnails(String xmlPuzzle, String xmlProgress);

    protected abstract void builtinVolumes() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException;
}
