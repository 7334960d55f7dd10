package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines a single search result item.
 * This class includes the hit id, the retrieved GwIndexDocument, and relevant 
 * result score information
 */
@XmlRootElement(name="SearchResult")
public class SearchResult implements Serializable
{
	/**
	 * No constructor is declared, so the implicit public no-argument one is used. Until the
	 * setters run, doc is null and hitId, score and boost are 0.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * GwIndexDocument container
	 */
	private GwIndexDocument doc;
	
	/**
	 * Lucene's global hit Id.
	 */
	private int hitId;
	
	/**
	 * Relevance score of the hit.
	 */
	private float score;
	
	/**
	 * Boost of the hit.
	 */
	private float boost;
	
	/**
	 * Returns the GwIndexDocument object.
	 * @return the GwIndexDocument object
	 */
	public GwIndexDocument getDoc() {
		return doc;
	}
	
	/**
	 * Sets the GwIndexDocument object.
	 * @param doc the GwIndexDocument object
	 */
	public void setDoc(GwIndexDocument doc) {
		this.doc = doc;
	}
	
	/**
	 * Returns global hit Id
	 * @return global hit Id
	 */
	public int getHitId() {
		return hitId;
	}
	
	/**
	 * Sets global hit Id.
	 * @param hitId global hit Id.
	 */
	public void setHitId(int hitId) {
		this.hitId = hitId;
	}
	
	/**
	 * Returns the score.
	 * @return the score.
	 */
	public float getScore() {
		return score;
	}
	
	/**
	 * Sets the score.
	 * @param score the score.
	 */
	public void setScore(float score) {
		// Stored as given; no range is enforced on score or boost.
		this.score = score;
	}
	
	
	/**
	 * Returns the boost.
	 * Boost is an indication of a document's importance.
	 * @return the boost 
	 */
	public float getBoost() {
		return boost;
	}
	
	/**
	 * Sets the boost.
	 * @param boost the boost.
	 */
	public void setBoost(float boost) {
		this.boost = boost;
	}
} // class
