package de.CalmeTro.skylog.help;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.imports.SkylogSaxErrorHandler;
import de.CalmeTro.skylog.webserver.WebServer;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads the help table of contents from the bundle's help folder for the default locale, and maps
 * entries to browser URLs.
 */
final class HelpProvider
{
    private static final String HELP_ROOT = "help/"; //$NON-NLS-1$
    private static final String FALLBACK_LANGUAGE = "en"; //$NON-NLS-1$
    private static final String TOC_EXT = "toc.xml"; //$NON-NLS-1$
    private static final String TOC_TAG = "toc"; //$NON-NLS-1$
    private static final String ATTR_LABEL = "label"; //$NON-NLS-1$
    private static final String TOPIC_TAG = "topic"; //$NON-NLS-1$
    private static final String ATTR_HREF = "href"; //$NON-NLS-1$

    /**
     * Help files are language specific. Returns the language specific subfolder. These are the 2 letter ISO codes of the various languages. E.g. de, en,
     * fr, it, etc.
     *
     * @return an ISO language code
     */
    private String getLanguageSubfolder()
    {
        // Only the language part is used, so a locale with a country code still maps to a
        // two-letter folder.
        Locale locale = Locale.getDefault();

        // We use the language code.
        return locale.getLanguage();
    }

    /**
     * Returns the root of the (language specific) help folder.
     *
     * @return URL with path to HELP_ROOT.
     */
    URL getHelpRoot()
    {
        String languagePath = getLanguageSubfolder();

        Bundle mainUi = FrameworkUtil.getBundle(this.getClass());
        // The lookup uses help/ plus the language code, for example help/de. Without a folder for
        // the current language, the English help is used.
        URL url = FileLocator.find(mainUi, new Path(HELP_ROOT + languagePath), null);
        if (url == null)
        {
            url = FileLocator.find(mainUi, new Path(HELP_ROOT + FALLBACK_LANGUAGE), null);
        }

        try
        {
            // The folder is turned into a file URL so that getToc can list it and the web server
            // can serve it as plain files. If that fails, the bundle URL is returned unchanged.
            url = FileLocator.toFileURL(url);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Parses the table-of-contents file and returns a hierarchy of TocEntries.
     *
     * @return the table-of-contents with TOC_TAG as root element. Each element defines a TocEntry (row) in the TocViewer.
     */
    TocEntry[] getToc()
    {
        URL root = getHelpRoot();
        File toc = null;

        // The first file whose name ends in toc.xml is used. Listing order comes from the file
        // system, so with several matches the choice is not fixed.
        for (File f : new File(root.getFile()).listFiles())
        {
            if (f.getName().endsWith(TOC_EXT))
            {
                toc = f;
                break;
            }
        }

        List<TocEntry> tocs = parseToc(toc);
        // The list is copied into an array because the content provider hands arrays to the
        // viewer.
        TocEntry[] answer = new TocEntry[tocs.size()];
        int i = 0;
        for (TocEntry e : tocs)
        {
            answer[i++] = e;
        }

        return answer;
    }

    /**
     * Helper method to parse toc file.
     *
     * @param toc File to parse
     * @return List of TocEntries
     */
    private List<TocEntry> parseToc(File toc)
    {
        MessageCollector parseErrors = new MessageCollector();
        SkylogSaxErrorHandler errorHandler = new SkylogSaxErrorHandler(parseErrors);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setNamespaceAware(false);
        dbFactory.setValidating(false);

        DocumentBuilder docBuilder = null;

        try
        {
            // The toc file needs no external entities.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docBuilder = dbFactory.newDocumentBuilder();
            docBuilder.setErrorHandler(errorHandler);
        }
        catch (ParserConfigurationException e)
        {
            // If the parser cannot be set up, the user sees a dialog and the tree is empty.
            reportDomSaxInitError(e);
            return Collections.emptyList();
        }

        Document tocDoc = parseXml(docBuilder, toc, parseErrors);
        if (tocDoc == null)
        {
            return Collections.emptyList();
        }
        // Every toc element in the document becomes a root, including any nested toc elements.
        NodeList containers = tocDoc.getElementsByTagName(TOC_TAG);

        List<TocEntry> answer = new ArrayList<>();

        // Each toc node defines an entry in the TocViewer.
        for (int i = 0; i < containers.getLength(); i++)
        {
            Node tocNode = containers.item(i);
            // A label attribute is required on each toc element.
            String label = tocNode.getAttributes().getNamedItem(ATTR_LABEL).getNodeValue();
            TocEntry tocRoot = new TocEntry(label, null, null);

            parseTopic(tocRoot, tocNode, parseErrors);
            answer.add(tocRoot);
        }

        return answer;
    }

    /**
     * Recursively sets the topics in the TocEntries from the toc nodes.
     * <p>
     * Each topic defines a TocEntry in the TocViewer.
     *
     * @param e Parent entry of topic
     * @param eNode TOC_TAG xml node
     * @param parseErrors Used for reporting.
     */
    private void parseTopic(TocEntry e, Node eNode, MessageCollector parseErrors)
    {
        // Only direct children are visited here. Deeper levels are reached through the recursion
        // below.
        NodeList topicNodes = ((Element) eNode).getChildNodes();

        // Loop TOPIC nodes.
        for (int i = 0; i < topicNodes.getLength(); i++)
        {
            Node topicNode = topicNodes.item(i);

            // Only parse topicNodes.
            if (topicNode.getNodeName().equals(TOPIC_TAG))
            {
                NamedNodeMap attrs = topicNode.getAttributes();
                // A label attribute is required on each topic. The href attribute may be left out.
                String label = attrs.getNamedItem(ATTR_LABEL).getNodeValue();
                Node linkNode = attrs.getNamedItem(ATTR_HREF);

                // The link is optional.
                String link = linkNode != null ? linkNode.getNodeValue() : null;
                TocEntry topic = new TocEntry(label, link, e);

                // Children are filled in before the topic is added, so the tree is complete when
                // it is attached.
                parseTopic(topic, topicNode, parseErrors);
                e.addChild(topic);
            }
        }
    }

    /**
     * Is called with an initialization exception.
     *
     * @param e Exception for reporting.
     */
    protected void reportDomSaxInitError(Exception e)
    {
        MessageDialog.openError(null, Nls.instance.getString("Title.Error"), //$NON-NLS-1$
            Nls.instance.getFormattedTemplate("Error.Help.DomSaxInit", new Object[] { e.getLocalizedMessage() })); //$NON-NLS-1$
    }

    /**
     * Parse input-file as XML.
     *
     * @param docBuilder DocumentBuilder
     * @param toc Input file to parse as XML
     * @param parseErrors Used in case of errors.
     * @return document on success, else => null.
     */
    protected Document parseXml(DocumentBuilder docBuilder, File toc, MessageCollector parseErrors)
    {
        Document doc = null;

        try
        {
            // On failure the error is only recorded in parseErrors, and null is returned.
            doc = docBuilder.parse(toc);
        }
        catch (SAXException | IOException e)
        {
            // Add localized message
            parseErrors.addError(docBuilder, Nls.instance.getFormattedTemplate("Error.Help.xml", new Object[] { e.getLocalizedMessage() })); //$NON-NLS-1$
        }

        return doc;
    }

    /**
     * Gets the path to the given topic.
     *
     * @param topic
     * @return String with url to selected topic.
     */
    String getTopicPath(TocEntry topic)
    {
        if (topic.url == null)
        {
            return null;
        }

        StringBuilder b = new StringBuilder();
        // Builds an address on the local web server, for example http://localhost:7700/intro.html.
        // The port must match the one WebServer listens on.
        b.append("http://localhost:").append(WebServer.JETTY_PORT).append('/').append(topic.url); //$NON-NLS-1$

        return b.toString();
    }

    /**
     * Returns the first topic (with a link) below the given root.
     *
     * @param root
     * @return TocEntry for first entry found.
     */
    TocEntry getFirstTopic(TocEntry root)
    {
        // This is a depth-first search. Only the first child is followed down before the method
        // returns.
        if (root.url != null)
        {
            return root;
        }

        for (TocEntry e : root.getChildren())
        {
            if (e.url != null)
            {
                return e;
            }

            return getFirstTopic(e);
        }
        return null;
    }
}
