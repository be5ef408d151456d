// Stand-in for the engine's LevelLoader, written for this project.
package org.andengine.util.level;

import android.content.res.AssetManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LevelLoader {
	private final HashMap<String, IEntityLoader> mLoaders = new HashMap<>();
	private String mAssetBasePath = "";
	public void setAssetBasePath(String pAssetBasePath) { mAssetBasePath = pAssetBasePath; }
	public void registerEntityLoader(String pEntityName, IEntityLoader pEntityLoader) { mLoaders.put(pEntityName, pEntityLoader); }
	public void loadLevelFromAsset(AssetManager pAssetManager, String pAssetPath) throws IOException {
		try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) {
					String name = pLocalName.isEmpty() ? pQName : pLocalName;
					IEntityLoader loader = mLoaders.get(name);
					// The returned entity is dropped here; the engine's loader attaches each
					// loaded entity to the entity from its enclosing element.
					if (loader != null) loader.onLoadEntity(name, pAttributes);
				}
			});
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}
}
