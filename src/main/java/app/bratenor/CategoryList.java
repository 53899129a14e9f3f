/*
 * Shows a grid of category buttons inside a caller-supplied ViewGroup and sends the tapped
 * category back to the hosting screen. The constructor reads the current category from the
 * context, which must be a TransactionContentController. setOnFocus must then be called to inflate
 * the layout and attach one shared ClickListener to all thirteen buttons. A click maps the button
 * id to a DbAdapter category constant, stores it in m_Category and passes it back through
 * setCategory.
 */
package app.bratenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

// カテゴリリスト画面クラス
public class CategoryList {
	/**
	 * Must be a TransactionContentController, because both the constructor and the click listener
	 * cast it; any other Context throws ClassCastException.
	 */
	private Context		m_Context		= null;
	private ViewGroup	m_ParentVG		= null;
	/**
	 * Last known category, seeded from the controller. A click whose id matches no case leaves it
	 * unchanged, so the old value is sent again if it is nonzero.
	 */
	private int			m_Category		= 0;

	private ClickListener	m_ClickListener		= null;
	private Button			m_btnEat		    = null;
	private	Button			m_btnClothing		= null;
	private	Button			m_btnHousing		= null;
	private	Button			m_btnTransport		= null;
	private	Button			m_btnEducation		= null;
	private	Button			m_btnEntertainment	= null;
	private	Button			m_btnMedical		= null;
	private	Button			m_btnInsurance	    = null;
	private	Button			m_btnInvestment		= null;
	private	Button			m_btnDeposit	    = null;
	private Button			m_btnDebt			= null;
	private Button			m_btnOthers			= null;
	private	Button			m_btnIncome	        = null;

	public CategoryList(Context context) {
		m_Context = context;

		m_Category = ((TransactionContentController)m_Context).getCategory();		// カテゴリ初期値取得
	}

	public void setOnFocus(ViewGroup ParentVG) {
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater or a parent nothing is inflated, the button fields stay null and no
		// listener is attached.
		if (inflater == null || ParentVG == null) {
			return;
	 	}
        m_ParentVG = ParentVG;
		// Only the child at index 0 is removed, so a parent holding one previous screen gets it
		// replaced; any further children remain.
		if (ParentVG.getChildAt(0) != null) {
			ParentVG.removeViewAt(0);
        }
    	// カテゴリ画面の展開
        View	Child = inflater.inflate(R.layout.categoryscreen, ParentVG);

        // ここから子View取得
        m_btnEat 			    = (Button)Child.findViewById(R.id.category_Food_Button);
        // With a non-null root, inflate attaches the layout to ParentVG and returns ParentVG
        // itself, so these lookups search the whole parent. An id missing from the layout gives
        // null and a NullPointerException when its listener is set below.
        m_btnClothing		    = (Button)Child.findViewById(R.id.category_Clothing_Button);
        m_btnHousing	     	= (Button)Child.findViewById(R.id.category_Housing_Button);
        m_btnTransport			= (Button)Child.findViewById(R.id.category_Transport_Button);
        m_btnEducation			= (Button)Child.findViewById(R.id.category_Education_Button);
        m_btnEntertainment	    = (Button)Child.findViewById(R.id.category_Entertainment_Button);
        m_btnMedical			= (Button)Child.findViewById(R.id.category_Medical_Button);
        m_btnInsurance			= (Button)Child.findViewById(R.id.category_Insurance_Button);
        m_btnInvestment			= (Button)Child.findViewById(R.id.category_Investment_Button);
        m_btnDeposit			= (Button)Child.findViewById(R.id.category_Deposit_Button);
        m_btnDebt				= (Button)Child.findViewById(R.id.category_Debt_Button);
        m_btnOthers				= (Button)Child.findViewById(R.id.category_Others_Button);
        m_btnIncome             = (Button)Child.findViewById(R.id.category_Income_Button);

        // One listener instance serves every button and tells them apart by view id in onClick.
        m_ClickListener = new ClickListener();
        m_btnEat.setOnClickListener(m_ClickListener);
        m_btnClothing.setOnClickListener(m_ClickListener);
        m_btnHousing.setOnClickListener(m_ClickListener);
        m_btnTransport.setOnClickListener(m_ClickListener);
        m_btnEducation.setOnClickListener(m_ClickListener);
        m_btnEntertainment.setOnClickListener(m_ClickListener);
        m_btnMedical.setOnClickListener(m_ClickListener);
        m_btnInsurance.setOnClickListener(m_ClickListener);
        m_btnInvestment.setOnClickListener(m_ClickListener);
        m_btnDeposit.setOnClickListener(m_ClickListener);
        m_btnDebt.setOnClickListener(m_ClickListener);
        m_btnOthers.setOnClickListener(m_ClickListener);
        m_btnIncome.setOnClickListener(m_ClickListener);
	}

    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
                switch(v.getId()){
                case R.id.category_Food_Button:
                        m_Category = DbAdapter.Category_FOOD;
                        break;
                case R.id.category_Clothing_Button:
                        m_Category = DbAdapter.Category_CLOSE;
                        break;
                case R.id.category_Housing_Button:
                        m_Category = DbAdapter.Category_HOUSE;
                        break;
                case R.id.category_Transport_Button:
                        m_Category = DbAdapter.Category_TRANS;
                        break;
                case R.id.category_Education_Button:
                        m_Category = DbAdapter.Category_EDUCATION;
                        break;
                case R.id.category_Entertainment_Button:
                        m_Category = DbAdapter.Category_FUN;
                        break;
                case R.id.category_Medical_Button:
                        m_Category = DbAdapter.Category_MEDICAL;
                        break;
                case R.id.category_Insurance_Button:
                        m_Category = DbAdapter.Category_INSURANCE;
                        break;
                case R.id.category_Investment_Button:
                        m_Category = DbAdapter.Category_INVESTMENT;
                        break;
                case R.id.category_Deposit_Button:
                        m_Category = DbAdapter.Category_DEPOSIT;
                        break;
                case R.id.category_Debt_Button:
                        m_Category = DbAdapter.Category_DEBT;
                        break;
                case R.id.category_Others_Button:
                        m_Category = DbAdapter.Category_OTHERS;
                        break;
                case R.id.category_Income_Button:
                        m_Category = DbAdapter.Category_INCOME;
                        break;
                }
                // A zero category is never sent back, as when the controller's initial value was
                // zero and the clicked id matched no case.
                if (m_Category != 0){
                	// ここでカテゴリをTransaction画面に戻す
                	((TransactionContentController)m_Context).setCategory(m_Category);
                }
        }
	}

	public void onBackKey() {
	}

	/**
	 * Tests whether the touch lies strictly inside the view, using the event's view-local
	 * coordinates: with a width of 200, x = 199.5 is a hit while x = 0 or x = 200 is not.
	 */
	private boolean isHit(View v, MotionEvent e) {
		boolean	bRet = false;
		float 	x = e.getX();
		float 	y = e.getY();
		if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
			bRet = true;
		}
		return bRet;
	}
}
