/*
 * Wraps another XmlReader so that code reading from it sees element and attribute local names and
 * prefixes in lower case, whatever case the source document used. Every call is forwarded to the
 * delegate, which owns the parse position. next(), nextTag() and hasNext() move that shared
 * cursor, and the name accessors then read whatever event the delegate is currently on.
 * Lower-casing is done on each read rather than cached, so results always follow the delegate's
 * current event.
 */
package com.pelmelix.m2sdk.utils

import java.util.function.Consumer
import javax.xml.namespace.QName
import nl.adaptivity.xmlutil.EventType
import nl.adaptivity.xmlutil.XmlReader

/**
 * A passthrough wrapper for [XmlReader] that returns element and attribute local names
 * and prefixes in lower-case. All other values are passed through unchanged.
 * @param delegate The underlying [XmlReader] to wrap.
 */
class LowerCaseXmlReader(private val delegate: XmlReader) : XmlReader {
    override fun close() = delegate.close()
    override fun forEachRemaining(action: Consumer<in EventType>) = delegate.forEachRemaining(action)

    override val attributeCount: Int get() = delegate.attributeCount
    /**
     * Kotlin's lowercase() uses the invariant locale, so "ID" becomes "id" whatever the device
     * locale is; the attribute value keeps its original case.
     */
    override fun getAttributeLocalName(index: Int): String =  delegate.getAttributeLocalName(index).lowercase()
    /**
     * The QName returned here, like name below, keeps the delegate's original case, so only the
     * separate local-name and prefix accessors are lowered.
     */
    override fun getAttributeName(index: Int): QName = delegate.getAttributeName(index)
    override fun getAttributeNamespace(index: Int): String = delegate.getAttributeNamespace(index)
    override fun getAttributePrefix(index: Int): String = delegate.getAttributePrefix(index).lowercase()
    override fun getAttributeValue(index: Int): String = delegate.getAttributeValue(index)

    override val depth: Int get() = delegate.depth
    override val encoding: String? get() = delegate.encoding

    override val eventType: EventType get() = delegate.eventType

    /**
     * For an element written as <Ns:ItemList>, this yields "itemlist" while prefix yields "ns".
     */
    override val localName: String get() = delegate.localName.lowercase()
    override val locationInfo: String? get() = delegate.locationInfo
    override val name: QName get() = delegate.name
    override val namespaceContext get() = delegate.namespaceContext

    override val namespaceDecls get() = delegate.namespaceDecls
    override fun getNamespacePrefix(namespaceUri: String): String? = delegate.getNamespacePrefix(namespaceUri)
    override val namespaceURI: String get() = delegate.namespaceURI
    override val piData: String get() = delegate.piData

    override val piTarget: String get() = delegate.piTarget
    override val prefix: String get() = delegate.prefix.lowercase()
    override val standalone: Boolean? get() = delegate.standalone
    override val text: String get() = delegate.text
    override val version: String? get() = delegate.version

    override fun hasNext(): Boolean = delegate.hasNext()

    override fun isCharacters(): Boolean = delegate.isCharacters()
    override fun isEndElement(): Boolean = delegate.isEndElement()
    override fun isStartElement(): Boolean = delegate.isStartElement()
    override val isStarted: Boolean get() = delegate.isStarted
    override fun isWhitespace(): Boolean = delegate.isWhitespace()

    override fun next(): EventType = delegate.next()
    override fun nextTag(): EventType = delegate.nextTag()

    override fun require(type: EventType, name: QName) = delegate.require(type, name)

    override fun require(type: EventType, namespace: String?, name: String?) = delegate.require(type, namespace, name)

    /**
     * localName is forwarded as given, so this lookup is matched against the delegate's own
     * attribute names, not the lower-cased ones.
     */
    override fun getAttributeValue(namespaceUri: String?, localName: String): String? = delegate.getAttributeValue(namespaceUri, localName)
    override fun getAttributeValue(name: QName): String? = delegate.getAttributeValue(name)
    override fun getNamespaceURI(prefix: String): String? = delegate.getNamespaceURI(prefix)
}
