/*
 * Carries one cost result: a per-transaction and a monthly credit figure plus two flags, each
 * written by a void setter and read back unchanged.
 */
package com.esri.gw.data;

public class GWAccountCosts
{
	protected double transactionCreditCost;
	protected double monthlyCreditCost;
	/**
	 * Both flags start false; unlike the usage bean, these setters return nothing and cannot be
	 * chained.
	 */
	protected boolean large;
	protected boolean reportCost;
	
	public GWAccountCosts()
	{
		
	}

	public double getTransactionCreditCost()
	{
		return transactionCreditCost;
	}

	public void setTransactionCreditCost(double transactionCreditCost)
	{
		this.transactionCreditCost = transactionCreditCost;
	}

	public double getMonthlyCreditCost()
	{
		return monthlyCreditCost;
	}

	public void setMonthlyCreditCost(double monthlyCreditCost)
	{
		this.monthlyCreditCost = monthlyCreditCost;
	}

	public boolean isLarge()
	{
		return large;
	}

	public void setLarge(boolean large)
	{
		this.large = large;
	}

	public boolean isReportCost()
	{
		return reportCost;
	}

	public void setReportCost(boolean reportCost)
	{
		this.reportCost = reportCost;
	}
}
