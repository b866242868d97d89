/*
 * Holds the figures shown for one participant's contract realization: target name, goal, realized
 * and forecast values, bonus, premium sale, dates, pharmacy counts and whole-number percentages.
 * The all-arguments constructor only stores values. The base-view constructor fills them through
 * prepareModelDatas, which reads the participant, header and realization from the base view and
 * queries the DAOs and ContractTargetHelper. The target and goal are settled first, then the
 * realization figures, then a straight-line forecast. The percentages come last because they
 * divide the realized and forecast values by the goal.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;
import pl.selvalor.ksnaviconpartnerprograms.helpers.ContractTargetHelper;

public class ContractRealizationDetailsModelView implements Serializable 
{
	/**
	 * Source of the participant, contract header and realization read by prepareModelDatas; the
	 * realization is read from the field directly, not through a getter.
	 */
	private ContractRealizationDetailsBaseModelView contractRealizationDetailsBaseModelView;

	private String targetName;
	private BigDecimal goalValue;
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Realized value extended to the contract end at the average daily pace so far; it equals the
	 * realized value when nothing is realized yet or the end date is not after now.
	 */
	private BigDecimal forecastValue;
	private Date lastRequestDate;
	private BigDecimal premiumSale;
	private BigDecimal realizationValue;
	private BigDecimal bonus;

	private Integer pharmaciesFromNipCount;
	private Integer phrmaciesInContractCount;
	private Integer phrmaciesWithProgramActionCount;

	/**
	 * Whole percentages of the goal, truncated by an int cast; both are 0 when the goal is 0 or
	 * there is no realization.
	 */
	private Integer percentOfRealization;
	private Integer percentOfForecast;

	//Constructors
	public ContractRealizationDetailsModelView(BigDecimal bonus, 
			ContractRealizationDetailsBaseModelView contractRealizationDetailsBaseModelView,
			Date dateFrom, Date dateTo, BigDecimal goalValue, Date lastRequestDate,
			Integer percentOfForecast, Integer percentOfRealization, Integer pharmaciesFromNipCount,
			Integer phrmaciesInContractCount, Integer phrmaciesWithProgramActionCount,
			BigDecimal premiumSale, BigDecimal realizationValue, BigDecimal forecastValue, String targetName) 
	{
		this.bonus = bonus;
		this.contractRealizationDetailsBaseModelView = contractRealizationDetailsBaseModelView;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.goalValue = goalValue;
		this.lastRequestDate = lastRequestDate;
		this.percentOfForecast = percentOfForecast;
		this.percentOfRealization = percentOfRealization;
		this.pharmaciesFromNipCount = pharmaciesFromNipCount;
		this.phrmaciesInContractCount = phrmaciesInContractCount;
		this.phrmaciesWithProgramActionCount = phrmaciesWithProgramActionCount;
		this.premiumSale = premiumSale;
		this.realizationValue = realizationValue;
		this.forecastValue = forecastValue;
		this.targetName = targetName;
	}

	/**
	 * Derives every field from the base model view, so the base must carry a contract header. Of
	 * the three pharmacy counts only the participant's pharmacies in the contract are known here;
	 * the other two stay null on this path.
	 */
	public ContractRealizationDetailsModelView(ContractRealizationDetailsBaseModelView contractRealizationDetailsBaseModelView)
	{
		this.contractRealizationDetailsBaseModelView = contractRealizationDetailsBaseModelView;
		prepareModelDatas();
	}

	/**
	 * Runs from the base-view constructor and overwrites every derived field, so calling it again
	 * re-queries the DAOs and recomputes the forecast from the current time.
	 */
	void prepareModelDatas()
	{
		ContractParticipant contractParticipant = contractRealizationDetailsBaseModelView.getContractParticipant();
		ContractHeader contractHeader = contractRealizationDetailsBaseModelView.getContractHeader();

		ContractTarget contractTarget;
		ContractRealization contractRealization = contractRealizationDetailsBaseModelView.contractRealization;
		// Prefer the target linked to the realization; otherwise fall back to the first main
		// target of the contract header, and with none found the goal becomes 0 and the name
		// empty.
		if(contractRealization != null && contractRealization.getContractTarget()!= null)
		{
			contractTarget = contractRealization.getContractTarget();
		}
		else
		{
			//Get main target
			ContractTargetDAO contractTargetDAO =  new ContractTargetDAO();
			ArrayList<ContractTarget> contractTargets = contractTargetDAO.getMainContractTargetsByContractHeaderGuide(contractHeader.getGuid(),"");

			if(contractTargets.size()>0)
				contractTarget = contractTargets.get(0);
			else
				contractTarget = null;
		}

		// The pharmacies-in-contract count is the size of the participant's item list returned by
		// the DAO.
		phrmaciesInContractCount = new ContractParticipantItemDAO().getContractParticipantItemsWithItemList(contractParticipant.getGuid()).size();
		setDateFrom(contractHeader.getDateFrom());
		setDateTo(contractHeader.getDateTo());

		// The goal money value for this participant and target comes from the helper as a double
		// and is wrapped with new BigDecimal(double), so it keeps the double's exact binary value.
		double goalValue = contractTarget != null ? ContractTargetHelper.getSaleMoneyValueForContractParticipantAndContractTarget(contractParticipant, contractTarget) : 0;
		setGoalValue(new BigDecimal(goalValue));
		setTargetName(contractTarget != null ? contractTarget.getTargetName() : "");

		Date nowDate = new Date();
		if(contractRealization != null)
		{
			setBonus(contractRealization.getGrantedTotalDiscountValue());
			setPremiumSale(contractRealization.getPurchaseFromSuppliersSumValue());
			double realizationValue = 0;
			if(contractRealization.getContractRealizationTarget() != null)
			{
				// A realization without a realization target counts as 0 realized, which also
				// sends the forecast down the else branch.
				realizationValue = contractRealization.getContractRealizationTarget().getRealizedValue().doubleValue();
			}
			setRealizationValue(new BigDecimal(realizationValue));
			setLastRequestDate(contractRealization.getLastRequestDateTime());
			//Obliczamy prognozę
			if(getRealizationValue().doubleValue()>0 && contractHeader.getDateTo().after(nowDate))
			{
				// Elapsed days are truncated to whole days, then one is added so the start day
				// counts: 9.5 days gives 9 + 1 = 10. With 300 realized that is 30 per day, and 20
				// whole days left add 600, so the forecast is 900.
				long diff = nowDate.getTime() - contractHeader.getDateFrom().getTime();
				int daySinceStart  = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				daySinceStart = daySinceStart+1;
				double averangeDaySale =  getRealizationValue().doubleValue()/(double)daySinceStart;
				diff = contractHeader.getDateTo().getTime()-nowDate.getTime();
				int daysToEnd  = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);				
				double forecastResult = getRealizationValue().doubleValue()+((double)daysToEnd*averangeDaySale);
				setForecastValue(new BigDecimal(forecastResult));
			}
			else
			{
				// When nothing is realized or the end date is not after now, the forecast is the
				// realized value itself, the same BigDecimal object.
				setForecastValue(getRealizationValue());
			}

			// A zero goal would divide by zero, so both percentages are set to 0; with goal 1000,
			// realized 300 and forecast 900 the results are 30 and 90.
			if(getGoalValue().doubleValue()==0d)
			{
				percentOfRealization = 0;
				percentOfForecast = 0;
			}
			else
			{
				percentOfRealization = (int) (getRealizationValue().doubleValue()/getGoalValue().doubleValue()*100);
				percentOfForecast = (int) (getForecastValue().doubleValue()/getGoalValue().doubleValue()*100);
			}
		}
		else
		{
			// Without a realization every money figure is 0 and there is no last request date,
			// while the target name, goal, dates and contract pharmacy count set above are kept.
			setBonus(new BigDecimal(0));
			setPremiumSale(new BigDecimal(0));
			setRealizationValue(new BigDecimal(0));
			setForecastValue(new BigDecimal(0));
			setLastRequestDate(null);
			percentOfRealization = 0;
			percentOfForecast = 0;
		}
	}

	public BigDecimal getBonus() {
		return bonus;
	}

	public void setBonus(BigDecimal bonus) {
		this.bonus = bonus;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public BigDecimal getGoalValue() {
		return goalValue;
	}

	public void setGoalValue(BigDecimal goalValue) {
		this.goalValue = goalValue;
	}

	public BigDecimal getForecastValue() {
		return forecastValue;
	}

	public void setForecastValue(BigDecimal forecastValue) {
		this.forecastValue = forecastValue;
	}

	public Date getLastRequestDate() {
		return lastRequestDate;
	}

	public void setLastRequestDate(Date lastRequestDate) {
		this.lastRequestDate = lastRequestDate;
	}

	public Integer getPercentOfForecast() {
		return percentOfForecast;
	}

	public void setPercentOfForecast(Integer percentOfForecast) {
		this.percentOfForecast = percentOfForecast;
	}

	public Integer getPercentOfRealization() {
		return percentOfRealization;
	}

	public void setPercentOfRealization(Integer percentOfRealization) {
		this.percentOfRealization = percentOfRealization;
	}

	public Integer getPharmaciesFromNipCount() {
		return pharmaciesFromNipCount;
	}

	public void setPharmaciesFromNipCount(Integer pharmaciesFromNipCount) {
		this.pharmaciesFromNipCount = pharmaciesFromNipCount;
	}

	public Integer getPhrmaciesInContractCount() {
		return phrmaciesInContractCount;
	}

	public void setPhrmaciesInContractCount(Integer phrmaciesInContractCount) {
		this.phrmaciesInContractCount = phrmaciesInContractCount;
	}

	public Integer getPhrmaciesWithProgramActionCount() {
		return phrmaciesWithProgramActionCount;
	}

	public void setPhrmaciesWithProgramActionCount(
			Integer phrmaciesWithProgramActionCount) {
		this.phrmaciesWithProgramActionCount = phrmaciesWithProgramActionCount;
	}

	public BigDecimal getPremiumSale() {
		return premiumSale;
	}

	public void setPremiumSale(BigDecimal premiumSale) {
		this.premiumSale = premiumSale;
	}

	public BigDecimal getRealizationValue() {
		return realizationValue;
	}

	public void setRealizationValue(BigDecimal realizationValue) {
		this.realizationValue = realizationValue;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	} 
}
