/*
 * Turns course-presentation XML into a flat list of MCXmlSectionModel entries and saves or reloads
 * that list as a local XML file. parseDoubleMp4 downloads an imsmanifest.xml, parseImsmanifest
 * turns it into resource folder paths, and each folder's presentation file is downloaded and
 * parsed by parsePresentation. xlParseDoubleMp4 handles a single presentation through
 * parsePresentation_new. Each parse appends one parent model first, then child models whose
 * parentModel points to it. writeToXml stores such a list as chapter/section elements and
 * getNodeListFromLocal rebuilds models from that file. A parse failure throws
 * IllegalStateException, while the local write and read methods print exceptions and return.
 */
package com.zaldevo.base.utils;

import android.text.TextUtils;

import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class ParseXMLUtil {

    /**
     * Empty root document that writeToXml writes to disk first, then reopens and fills with
     * chapter and section elements.
     */
    public static String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<nodes version=\"1.1\" ></nodes>";

    /**
     * 根据节点的名字，在父元素的直接子节点中找到第一个同名的 element 对象
     *
     * @param name    节点名称
     * @param element 查找节点的父元素
     * @return 找到的节点，找不到或参数为空时返回 null
     */
    public static Element getMatchElementByName(String name, Element element)
    {

        // A null name or parent gives null, so callers can chain lookups such as organizations,
        // then organization, without checking each step.
        if (name == null || element == null){
            return null;
        }

        // Only direct children are searched, in document order, and the first match wins, so a
        // deeper or later element with the same name is never returned.
        List<Element> list = element.elements();
        for (Element e : list)
        {
            if (name.equals(e.getName()))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * 创建不加载外部实体和外部DTD的 SAXReader
     */
    private static SAXReader newSafeReader()
    {
        // Turns off external general entities, external parameter entities and external DTD
        // loading before any file is read; every parse method here that reads a downloaded file
        // uses this reader.
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e)
        {
            // If the parser rejects a feature, the exception is only printed and the reader is
            // still returned, so parsing goes on.
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * @param path
     *            imsmanifest.xml的在本地的地址
     * @return 返回解析出来的子文件夹名字
     */
    public static List<String> parseImsmanifest(String path)
    {

        SAXReader reader = newSafeReader();
        Document document = null;
        try
        {
            // A malformed or missing file is rethrown as IllegalStateException carrying the path,
            // so callers such as parseDoubleMp4 stop at the first bad manifest.
            document = reader.read(new File(path));
        } catch (DocumentException e)
        {
            throw new IllegalStateException("cannot parse " + path, e);
        }
        Element element = document.getRootElement();
        // The manifest must contain organizations/organization and resources under the root; if
        // either is absent, the null from the lookup causes a NullPointerException below.
        Element organizations = getMatchElementByName("organizations", element);
        Element organization = getMatchElementByName("organization", organizations);
        List<String> identifierrefList = new ArrayList<String>();
        // Collects the identifierref of each item element in document order; this order sets the
        // order of the returned folder list.
        for (Element e : organization.elements())
        {
            if (e.getName().equals("item"))
            {
                String identifierref = e.attributeValue("identifierref");
                identifierrefList.add(identifierref);
            }
        }

        Element resources = getMatchElementByName("resources", element);
        List<Element> resourceList = resources.elements();
        Map<String, String> map = new HashMap<String, String>();
        // Builds identifier to folder-path entries; a duplicate identifier keeps the href of the
        // last resource with that id.
        for (Element e : resourceList)
        {
            if (e.getName().equals("resource"))
            {
                // Both identifier and href attributes are required; a resource lacking either
                // throws NullPointerException.
                String identifier = e.attribute("identifier").getText();
                String href = e.attribute("href").getText();
                // Keeps the href up to and including its first "/" and appends the data folder.
                // For example, "res01/index.html" becomes "res01//JalnorioFlash/Data/". An href with
                // no "/" gives just "/JalnorioFlash/Data/".
                href = href.substring(0, href.indexOf("/") + 1) + "/JalnorioFlash/Data/";
                map.put(identifier, href);
            }
        }

        List<String> stringList = new ArrayList<String>();
        // Resolves each item reference through the map; a reference with no matching resource
        // gives null and is skipped, so the result can be shorter than the item list.
        for (String s : identifierrefList)
        {
            String href = map.get(s);
            if (!TextUtils.isEmpty(href))
            {
                stringList.add(href);
            }
        }
        return stringList;
    }

    /**
     * 解析双分屏的whatyPresentation.xml文件
     *
     * @param baseUrlPath
     *            url地址的根目录
     * @param xmlPath
     *            本地的whatyPresentation.xml的地址
     * @param relativePath
     *            相对根目录的路径
     */
    public static void parsePresentation(String baseUrlPath, String xmlPath, String relativePath, List<MCXmlSectionModel> list)
    {
        SAXReader reader = newSafeReader();
        Document document = null;
        try
        {
            document = reader.read(new File(xmlPath));
        } catch (DocumentException e)
        {
            throw new IllegalStateException("cannot parse " + xmlPath, e);
        }
        Element rootElement = document.getRootElement();
        baseUrlPath += relativePath + "/JalnorioFlash/";
        int index = 0;
        Element properties = getMatchElementByName("properties", rootElement);

        MCXmlSectionModel mainModel = new MCXmlSectionModel();
        mainModel.setParent(true);
        String videoUrl = getNodeTextFromParent("video", properties);
        // A value ending in ".json" is stored exactly as written; any other value is appended to
        // the base URL and passed to wrapUrlWithToken.
        if (videoUrl != null && videoUrl.endsWith(".json"))
        {
            mainModel.setVideoUrl(videoUrl);
        } else
        {
            mainModel.setVideoUrl(StringUtils.wrapUrlWithToken(baseUrlPath + videoUrl));
        }
        String screentUrl = getNodeTextFromParent("screen", properties);
        if (screentUrl != null && screentUrl.endsWith(".json"))
        {
            mainModel.setScreenUrl(screentUrl);
        } else
        {
            mainModel.setScreenUrl(StringUtils.wrapUrlWithToken(baseUrlPath + screentUrl));
        }
        mainModel.setTitle(getNodeTextFromParent("presentationtitle", properties));
        // Ids are relativePath followed by a running counter, so the parent is "res010" and slides
        // continue "res011", "res012", which keeps ids distinct across folders with different
        // names.
        mainModel.setId(relativePath + index++);
        list.add(mainModel);
        // Sum of the slide times, written to the parent only after the loop.
        int mainTime = 0;

        Element slides = getMatchElementByName("slides", rootElement);
        List<Element> elementList = slides.elements();


        // Only slide children become models; they are appended after the parent in document order,
        // each pointing back to it through parentModel.
        for (Element element : elementList)
        {
            if (element.getName().equals("slide"))
            {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.setParent(false);
                model.setTitle(getNodeTextFromParent("title", element));
                model.setId(relativePath + index++);
                model.setParentModel(mainModel);
                String strTime = getNodeTextFromParent("time", element);
                // The raw time text is stored as well as the value from turnToTime, so the XML's
                // own text stays available for display.
                model.setTime(CommonUtils.turnToTime(strTime));
                model.setStrTime(strTime);
                model.setStrTime(strTime);
                String thumbImage = getNodeTextFromParent("slideimage", element);
                // An image URL is set only when the name contains ".jpg" or ".png"; otherwise
                // thumbImage stays unset, which writeToXml later uses to choose between the "pic"
                // and "normal" types.
                if (!TextUtils.isEmpty(thumbImage) && (thumbImage.contains(".jpg") || thumbImage.contains(".png")))
                {
                    model.setThumbImage(StringUtils.wrapUrlWithToken(baseUrlPath + thumbImage));
                }
                mainTime += model.getTime();
                list.add(model);
            }
        }
        mainModel.setTime(mainTime);
    }

    //下面的方法是用来解析带章节和图片的whatyPresentation.xml
    public static void parsePresentation_new(String baseUrlPath, String xmlPath, String relativePath, List<MCXmlSectionModel> list) {
        // piccount and thumbcount count slides that get a file image or a thumbnail; k counts
        // every child of slides, including ones that are not slide elements.
        int piccount = 0;
        int thumbcount = 0;
        int k = 0;
        SAXReader reader = newSafeReader();
        Document document = null;
        try {
            document = reader.read(new File(xmlPath));
        } catch (DocumentException e) {
            throw new IllegalStateException("cannot parse " + xmlPath, e);
        }
        Element rootElement = document.getRootElement();



        if (!TextUtils.isEmpty(relativePath)) {
            baseUrlPath += relativePath;
        } else {
            if (baseUrlPath.endsWith("/")) {
                baseUrlPath = baseUrlPath.substring(0, baseUrlPath.length() - 1);
            }
        }

        int index = 0;
        Element properties = getMatchElementByName("properties", rootElement);

        MCXmlSectionModel mainModel = new MCXmlSectionModel();
        mainModel.setParent(true);
        String videoUrl = getNodeTextFromParent("video", properties);
        String screentUrl = getNodeTextFromParent("screen", properties);
        // Unlike parsePresentation, the video and screen values are stored exactly as read, with
        // no base URL or token added.
        mainModel.setVideoUrl(videoUrl);
        mainModel.setScreenUrl(screentUrl);

        mainModel.setTitle(getNodeTextFromParent("title", properties));
        mainModel.setId(relativePath + index++);
        mainModel.setParentModel(mainModel);
        list.add(mainModel);
        int mainTime = 0;

        // Chapter models are all added before any slide, so the list reads parent, every chapter,
        // then every slide. Chapter times are not added to mainTime.
        Element chapters = getMatchElementByName("chapters", rootElement);
        List<Element> chapterList = chapters.elements();
        if (chapterList != null && chapterList.size() > 0) {
            for (Element element : chapterList) {
                if (element.getName().equals("chapter")) {
                    MCXmlSectionModel chapterModel = new MCXmlSectionModel();
                    // elementId keeps the XML's own id attribute, separate from the generated id
                    // set below.
                    chapterModel.elementId = element.attributeValue("id");
                    chapterModel.isChapter = true;
                    chapterModel.setParent(false);
                    chapterModel.setParentModel(mainModel);
                    chapterModel.setTitle(getNodeTextFromParent("title", element));
                    chapterModel.setId(relativePath + index++);
                    String time = getNodeTextFromParent("time", element);
                    chapterModel.setTime(CommonUtils.turnToTime(time));
                    chapterModel.setStrTime(time);
                    list.add(chapterModel);
                }
            }
        }


        Element slides = getMatchElementByName("slides", rootElement);
        List<Element> elementList = slides.elements();
        if (elementList != null && elementList.size() > 0) {
            for (Element element : elementList) {
                k++;
                if (element.getName().equals("slide")) {
                    MCXmlSectionModel model = new MCXmlSectionModel();

                    model.elementId = element.attributeValue("id");
                    model.setParent(false);
                    model.setTitle(getNodeTextFromParent("title", element));
                    model.setId(relativePath + index++);
                    model.setParentModel(mainModel);
                    String strTime = getNodeTextFromParent("time", element);
                    model.setTime(CommonUtils.turnToTime(strTime));
                    model.setStrTime(strTime);


                    // The thumb and file names are kept even when they are not .jpg or .png; only
                    // names that are get full image URLs.
                    String thumbImage = getNodeTextFromParent("thumb", element);
                    if(!TextUtils.isEmpty(thumbImage)){
                        model.thumbName = thumbImage;
                    }
                    String strImage = getNodeTextFromParent("file", element);
                    if(!TextUtils.isEmpty(strImage)){
                        model.filePicName = strImage;
                    }

                    // 图片地址统一使用 https
                    String imageBaseUrl = baseUrlPath;
                    if (baseUrlPath.startsWith("http://")) {
                        imageBaseUrl = baseUrlPath.replace("http://", "https://");
                    }
                    if (!TextUtils.isEmpty(thumbImage) && (thumbImage.contains(".jpg") || thumbImage.contains(".png"))) {
                        thumbcount++;
                        model.setThumbImage(StringUtils.wrapUrlWithToken(imageBaseUrl + "/" + thumbImage));
                    }

                    // Only a slide whose file name is a .jpg or .png gets a file URL and has
                    // isVideo_Image set.
                    if (!TextUtils.isEmpty(strImage) && (strImage.contains(".jpg") || strImage.contains(".png"))) {
                        piccount++;
                        model.file = StringUtils.wrapUrlWithToken(imageBaseUrl + "/" + strImage);
                        model.isVideo_Image = true;
                    }

                    // The running totals go on a slide only when it is the last child of slides;
                    // if the last child is not a slide element, no slide receives them.
                    if (k == elementList.size()) {
                        model.file_count = piccount;
                        model.thumb_count = thumbcount;
                    }
                    mainTime += model.getTime();
                    list.add(model);
                }
            }
        }
        // The parent always receives the final totals, including when there are no slides and both
        // are zero.
        mainModel.thumb_count = thumbcount;
        mainModel.file_count = piccount;

        mainModel.setTime(mainTime);
    }

    /**
     * Returns the text of the first direct child named nodeName. It returns null when the parent
     * is null or has no such child: the null lookup makes getText throw, and the catch prints the
     * exception.
     */
    private static String getNodeTextFromParent(String nodeName, Element props)
    {
        String retText = null;
        try
        {
            Element temp = getMatchElementByName(nodeName, props);
            retText = temp.getText();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return retText;
    }

    /**
     * 写xml文件
     *
     * @param path
     */
    public static void writeToXml(String path, List<MCXmlSectionModel> list)
    {

        // After this step a fresh file is written at path, so any earlier contents there are
        // replaced.
        File file = new File(path);
        file.mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            // Writes the empty template so it can be read back as a document with a root element.
            OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            os.write(xmlContent);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            SAXReader reader = new SAXReader();
            Document document = reader.read(new File(path));
            Element rootEelement = document.getRootElement();
            // The root type is "pic" if any model has a thumbnail URL and "normal" otherwise;
            // getNodeListFromLocal copies this type onto every model it rebuilds.
            boolean isPic = false;
            for (MCXmlSectionModel model : list)
            {
                if (model.getThumbImage() != null)
                {
                    isPic = true;
                    break;
                }
            }
            rootEelement.addAttribute("type", isPic ? "pic" : "normal");

            Element tempElem = null;
            // Each parent model opens a new chapter element and each later non-parent model
            // becomes a section inside the latest chapter. The list must therefore begin with a
            // parent model, as the parse methods produce; a leading non-parent hits a null chapter
            // and the whole write is abandoned through the catch.
            for (MCXmlSectionModel model : list)
            {
                if(model.isParent())
                {
                    tempElem = rootEelement.addElement("chapter");
                    tempElem.addAttribute("id", model.getId());
                    tempElem.addAttribute("videoUrl",model.getVideoUrl());
                    tempElem.addAttribute("screenUrl", model.getScreenUrl());
                    tempElem.addAttribute("time", "" + model.getTime());
                    tempElem.addAttribute("strTime", model.getStrTime());
                    tempElem.addAttribute("title", model.getTitle());
                }else {
                    Element temp = tempElem.addElement("section");
                    temp.addAttribute("strTime", model.getStrTime());
                    temp.addAttribute("id", model.getId());
                    // Sections store their parent's video and screen URLs, not their own, so each
                    // section reloaded by getNodeListFromLocal carries the URLs of its chapter.
                    temp.addAttribute("videoUrl", model.getParentModel().getVideoUrl());
                    temp.addAttribute("screenUrl", model.getParentModel().getScreenUrl());
                    temp.addAttribute("time", "" + model.getTime());
                    temp.addAttribute("title", model.getTitle());
                    temp.addAttribute("thumbImage", model.getThumbImage());
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            // Rewrites the same path with the filled document in pretty-printed form, replacing
            // the template written above.
            XMLWriter writer = new XMLWriter(new FileWriter(path), format);
            writer.write(document);
            writer.close();
        } catch (Exception e)
        {

            e.printStackTrace();
        }

    }

    /*
     * 从xml文件中获取小节的列表
     */
    public static void getNodeListFromLocal(File savedFile, List<MCXmlSectionModel> modelList) {
        try {

            SAXReader reader = new SAXReader();
            Document document = reader.read(savedFile);
            Element rootEelement = document.getRootElement();
            // Defaults to "normal" when the root has no type attribute, for example a file holding
            // only the bare template.
            String type = "normal";
            if (rootEelement.attribute("type") != null) {
                type = rootEelement.attribute("type").getText();
            }

            List<Element> elementList = rootEelement.elements();
            // Reads the layout that writeToXml produces: each root child is a chapter and each of
            // its children is a section. The id and time attributes must be present, and time
            // must be an integer. A missing one ends parsing, and the models added so far stay in
            // modelList. title, videoUrl and screenUrl are null when writeToXml left them out.
            for (Element e : elementList) {
                MCXmlSectionModel model = new MCXmlSectionModel();
                model.setId(e.attribute("id").getText());
                model.setTitle(e.attributeValue("title"));

                model.setVideoUrl(e.attributeValue("videoUrl"));
                model.setScreenUrl(e.attributeValue("screenUrl"));
                model.setStrTime(e.attribute("strTime") == null ? "" : e.attribute("strTime").getText());
                model.setTime(Integer.valueOf(e.attribute("time").getText()));
                model.setParent(true);
                model.setType(type);
                modelList.add(model);

                List<Element> sectionElements = e.elements();
                for (Element sectionElement : sectionElements) {
                    MCXmlSectionModel sectionModel = new MCXmlSectionModel();
                    sectionModel.setId(sectionElement.attribute("id").getText());
                    sectionModel.setTitle(sectionElement.attributeValue("title"));
                    // A section without a thumbImage attribute keeps a null thumbnail instead of
                    // an empty string.
                    sectionModel.setThumbImage(sectionElement.attribute("thumbImage") == null ? null : sectionElement.attribute("thumbImage").getText());
                    sectionModel.setVideoUrl(sectionElement.attributeValue("videoUrl"));
                    sectionModel.setScreenUrl(sectionElement.attributeValue("screenUrl"));
                    sectionModel.setStrTime(sectionElement.attribute("strTime") == null ? "" : sectionElement.attribute("strTime").getText());
                    sectionModel.setTime(Integer.valueOf(sectionElement.attribute("time").getText()));
                    // Links each section to the chapter model just created, so the rebuilt list
                    // has the same parent-then-children order that writeToXml read.
                    sectionModel.setParentModel(model);
                    sectionModel.setType(type);
                    modelList.add(sectionModel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the manifest, then downloads and parses the presentation file of each listed
     * folder, appending every folder's parent and slide models to list in manifest order.
     */
    public static void parseDoubleMp4(String imsmanifestUrl, List<MCXmlSectionModel> list)
    {
        // 下载imsmanifest.xml
        String imsmanifestPath = CommonUtils.downloadFile(imsmanifestUrl, CommonUtils.basePath);

        // 解析imsmanifest.xml
        List<String> stringList = parseImsmanifest(imsmanifestPath);

        // 下面开始模拟加载每个子文件夹@JalnorioFlash@Data@jalnorioPresentation.xml这个文件
        String baseUrl = imsmanifestUrl.replace("imsmanifest.xml", "");

        for (String relativePath : stringList)
        {
            String urlPath = baseUrl + relativePath + "jalnorioPresentation.xml";

            String directoryPath = CommonUtils.basePath + relativePath;
            // A folder path that resolves outside CommonUtils.basePath, such as one that climbs
            // out with "..", is skipped before anything is downloaded into it.
            if (!isInsideBase(CommonUtils.basePath, directoryPath))
            {
                continue;
            }

            // 进行下载
            String xmlPath = CommonUtils.downloadFile(urlPath, directoryPath);
            // Reduces the folder path to a bare name. For example, "res01//JalnorioFlash/Data/"
            // becomes "res01", which parsePresentation uses both as the URL segment and as the id
            // prefix.
            String directoryName = relativePath.replace("/JalnorioFlash/Data/", "").replace("/", "");
            parsePresentation(baseUrl, xmlPath, directoryName, list);
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. A separator is added to the
     * base before the prefix check, so "/data/base2" is not taken as inside "/data/base". A null
     * base is treated as the current directory, and an IOException gives false.
     */
    private static boolean isInsideBase(String basePath, String path)
    {
        try
        {
            String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses one presentation with parsePresentation_new. When not cached, it downloads url first
     * and returns the local file path; when cached, url is itself the local file and an empty
     * string is returned.
     */
    public static String xlParseDoubleMp4(boolean isCache, String dirName, String url, List<MCXmlSectionModel> list) {
        String filePath = "";
        if (!isCache) {

            String baseUrlPath = "";
            if (url.contains("Data")) {
                baseUrlPath = url.replace("Data/jalnorioPresentation.xml", "");
            } else {
                baseUrlPath = url.replace("data/jalnorioPresentation.xml", "");
            }
            // The download folder always uses lowercase "data", whatever case the URL uses.
            String directoryPath = CommonUtils.basePath + "/" + dirName + "/data/";
            // 进行下载
            filePath = CommonUtils.downloadFileWithChinese(url, directoryPath);
            parsePresentation_new(baseUrlPath, filePath, "", list);
        } else {
            // With an empty base, image URLs become just "/" plus the file name before token
            // wrapping.
            parsePresentation_new("", url, "", list);
        }
        return filePath;
    }
}
