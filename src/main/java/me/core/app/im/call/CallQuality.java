/*
 * Serializable bag of call-quality values: an int quality plus string fields, each with a getter
 * and setter and no validation or conversion between them.
 */
package me.core.app.im.call;

import java.io.Serializable;

public class CallQuality implements Serializable 
{
	/**
	 * A fixed version id lets serialized instances read back across builds, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults of 0 and empty strings mean every getter on a fresh instance returns a non-null
	 * value until a setter stores null.
	 */
	private int quality=0;
	private String roudtrip="";
	private String packetloss="";
	private String overalldelay="";
	private String cpu_usage="";
	private String cloud_node="";
	
	private String packey_delivery="";
	
	private String wait_time="";
	private String route_path="";
	
	public String getCloud_node() 
	{
		return cloud_node;
	}
	public String getCpu_usage() 
	{
		return cpu_usage;
	}
	public String getOveralldelay() 
	{
		return overalldelay;
	}
	public String getPacketloss() 
	{
		return packetloss;
	}
	public String getPackey_delivery() 
	{
		return packey_delivery;
	}
	public int getQuality() 
	{
		return quality;
	}
	public String getRoudtrip() 
	{
		return roudtrip;
	}
	public String getRoute_path() 
	{
		return route_path;
	}
	public String getWait_time() 
	{
		return wait_time;
	}
	public void setCloud_node(String cloud_node) 
	{
		this.cloud_node = cloud_node;
	}
	public void setCpu_usage(String cpu_usage) 
	{
		this.cpu_usage = cpu_usage;
	}
	public void setOveralldelay(String overalldelay) 
	{
		this.overalldelay = overalldelay;
	}
	public void setPacketloss(String packetloss) 
	{
		this.packetloss = packetloss;
	}
	public void setPackey_delivery(String packey_delivery) 
	{
		this.packey_delivery = packey_delivery;
	}
	public void setQuality(int quality) 
	{
		this.quality = quality;
	}
	public void setRoudtrip(String roudtrip) 
	{
		this.roudtrip = roudtrip;
	}
	public void setRoute_path(String route_path) 
	{
		this.route_path = route_path;
	}
	public void setWait_time(String wait_time) 
	{
		this.wait_time = wait_time;
	}
}
