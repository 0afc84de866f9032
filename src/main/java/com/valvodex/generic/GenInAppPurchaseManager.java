/*
 * Fills the volume family from two sources: the app store's product list, which adds store volumes
 * by id, and volume XML files, which replace a volume's puzzles. The single instance is created by
 * the application's onCreate and reached through getSharedManager. Both paths write into the
 * family held by the volumes manager, which is the same list the library screen shows.
 */
package com.valvodex.generic;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import appstore.AppStore;

/**
 * Reads volume files and the volumes that the app store sells.
 */
public class GenInAppPurchaseManager {
    static GenInAppPurchaseManager sharedManager;

    public static GenInAppPurchaseManager getSharedManager() {
        return sharedManager;
    }

    /**
     * Adds each volume that the store sells and the family lacks, named by the product's title and
     * purchased as the store answers.
     */
    public void downloadCatalog() {
        GenVolumesManager.Family family = GenVolumesManager.getSharedManager().getFamily();
        for (AppStore.Product product : AppStore.getProducts()) {
            // Products whose id already names a volume are skipped, so a name or purchase state
            // already in the family is not refreshed here.
            if (family.getVolumeWithId(product.getId()) != null)
                continue;
            GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume(product.getId());
            volume.setName(product.getTitle());
            volume.setIsPurchased(AppStore.isPurchased(product.getId()));
            // No volume with this id exists, so updateVolume appends it at the end of the family.
            family.updateVolume(volume);
        }
    }

    /**
     * Replaces the volume's puzzles with the &lt;puzzle&gt; elements of a &lt;volume&gt; file, in
     * file order; each puzzle's data is the element's XML.
     */
    public static void volumeParser(InputStream is, GenVolumesManager.Volume volume)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException, TransformerException {
        // Parsing happens before the puzzles are cleared, so a file that fails to parse leaves the
        // volume as it was.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        // Only puzzle elements directly under the root volume element are taken.
        NodeList puzzles = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/volume/puzzle", document, XPathConstants.NODESET);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without the declaration, each stored puzzle starts at its own puzzle tag and can be
        // parsed on its own later.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // Clearing first makes addPuzzle number the puzzles from 0. Each key is then the volume
        // id, a slash and the file position, which is also how stored saves are found again. A
        // transform failure inside the loop leaves only the puzzles added so far.
        volume.getPuzzles().clear();
        for (int i = 0; i < puzzles.getLength(); ++i) {
            StringWriter xmlData = new StringWriter();
            transformer.transform(new DOMSource(puzzles.item(i)), new StreamResult(xmlData));
            volume.addPuzzle(xmlData.toString());
        }
    }
}
