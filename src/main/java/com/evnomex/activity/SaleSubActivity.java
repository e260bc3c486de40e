/*
 * Shows the player's sellable goods in one list and hands a chosen item to SaleMyGoodsActivity.
 * Rows are four fixed resource rows, then knapsack equipments, then a filtered treasure snapshot,
 * then treasure chests. The adapter and the click listener both turn a row position into a section
 * and an index with the same offsets, so the sizes they read must agree. A click starts the sale
 * screen with request code 9. A RESULT_OK reply carrying a positive "salenum" rebuilds the
 * treasure snapshot and redraws. If the game has not started, the activity just finishes.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.TextureRes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player.GmEquipment;
import com.evnomex.model.Player.GmKnapsack;
import com.evnomex.model.Player.GmTreasure;
import com.evnomex.model.Player.GmTreasureChest;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.newfunction.GeneralFunction;

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.util.ArrayList;

public class SaleSubActivity extends CommonActivity {
    /**
     * Number of resource rows, at positions 0 to 3; it is also the offset where the knapsack
     * sections begin, both in getView and in SaleGoodsClick.
     */
    public static final int RES_SIZE = 4;
    /**
     * Set on each click: 1 for a resource, 3 for an equipment, 2 for a treasure, 4 for a chest; it
     * stays -1 until the first click.
     */
    private int mCurTradeType = -1;
    /**
     * Id of the last equipment, treasure or chest clicked; a resource click leaves the previous
     * value in place.
     */
    private long mGoodsId = 0;
    /**
     * One listener is shared by every row's sale button; it tells rows apart only by the button's
     * id, which the adapter sets to the row position.
     */
    private SaleGoodsClick mSaleGoodsClick = new SaleGoodsClick();
    private ListView    mListView;
    private MyAdapter   mMyAdapter;
    /**
     * Filtered snapshot of the knapsack treasures, built in onCreate and again after a sale.
     * Equipments and chests, by contrast, are read from the knapsack on every call.
     */
    public ArrayList<GmTreasure> mGmTreasuresList = new ArrayList<GmTreasure>();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the game has not started, no layout or adapter is created, so mMyAdapter stays
        // null; updateTexture checks for this.
        if (GmGlobal.isGameStart) {
            setContentView(R.layout.layout_subsale); 
            mListView = (ListView) findViewById(R.id.lv_marketcontent);
            
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            
            // treasures of type 12 and 10 are not offered for sale
            ArrayList<GmTreasure> mGmTreasures = knapsack.mGmTreasures;
            // Filters the same way as saleResult, so the snapshot has the same contents whether it
            // is first built or rebuilt.
            for (int i = 0; i < mGmTreasures.size(); i++) {
                   GmTreasure gmTreasure = mGmTreasures.get(i);
                   if (gmTreasure.mType != 12 && gmTreasure.mType != 10) {
                       mGmTreasuresList.add(gmTreasure);
                   }
            }
            
            // The adapter is created after the snapshot is filled, so its first getCount already
            // includes the treasures.
            mMyAdapter = new MyAdapter(getLayoutInflater());
            
            mListView.setAdapter(mMyAdapter);
        } else {
            finish();
        }
    } 
    
    /**
     * Redraws all rows from the current knapsack and snapshot without rebuilding the snapshot; it
     * does nothing when onCreate finished early.
     */
    public void updateTexture() {
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Only a positive sold count takes the treasures afresh (a sold-out one leaves) and redraws.
     * Zero or a negative count leaves the list as it is.
     */
    protected void saleResult(int saleNum) {
        if (saleNum > 0) {
            mGmTreasuresList.clear();
            // Rebuilding from the knapsack keeps the snapshot size in step with it, so chest rows,
            // whose offset includes the treasure count, still map to the right index.
            for (GmTreasure t : GmCenter.instance().getKnapsack().mGmTreasures)
                if (t.mType != 12 && t.mType != 10) mGmTreasuresList.add(t);
            mMyAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancel, such as the one the sale screen may return, leaves
        // the list unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 9) {
                    // A missing "salenum" extra reads as 0, which saleResult ignores.
                    int saleNum = data.getIntExtra("salenum", 0);
                    saleResult(saleNum);
                }
                break;
        }
    }
    
    /**
     * Back sets RESULT_CANCELED before the default handling closes the activity, so the caller
     * sees a cancel rather than an earlier result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED, null);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Maps a clicked row to its goods and opens the sale screen; the offsets match
     * MyAdapter.getView, so both must change together.
     */
    public class SaleGoodsClick implements View.OnClickListener {
        public void onClick(View v) {
            int index = v.getId();
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            int equipSize = knapsack.mGmEquipments.size();
            int treasureSize = mGmTreasuresList.size();
            int boxSize = knapsack.mPuteChests.size();
            // Example: with 2 equipments, 3 treasures and 1 chest, index 7 gives ldx 3 (not below
            // 2) and tdx 1, so it is treasure 1. Index 9 gives tdx 3 (not below 3) and bdx 0, so
            // it is chest 0.
            int ldx = index - RES_SIZE;
            int tdx = index - RES_SIZE - equipSize;
            int bdx = index - RES_SIZE - equipSize - treasureSize;
            Intent intent = new Intent();
            boolean isNext = false;
            // Resource rows send no goodsid, only a restype: 4 for food, 2 for wood, 5 for iron
            // and 3 for stone, with tradetype 1.
            if (index == 0) {
                    intent.putExtra("tradetype", 1);
                    intent.putExtra("restype",   4);
                    intent.putExtra("name",      getString(R.string.foodlabel));
                    mCurTradeType = 1;
                    isNext = true;
            } 
            else if (1 == index) {
                    intent.putExtra("tradetype", 1);
                    intent.putExtra("restype",   2);
                    intent.putExtra("name",      getString(R.string.woodlabel));
                    mCurTradeType = 1;
                    isNext = true;
            }
            else if (2 == index) {
                    intent.putExtra("tradetype", 1);
                    intent.putExtra("restype",   5);                
                    intent.putExtra("name",      getString(R.string.ironlabel));
                    mCurTradeType = 1;
                    isNext = true;
            }
            else if (3 == index) {
                    intent.putExtra("tradetype", 1);
                    intent.putExtra("restype",   3);
                    intent.putExtra("name",      getString(R.string.stonelabel));
                    mCurTradeType = 1;
                    isNext = true;
            } 
            else if (ldx >= 0 && ldx < equipSize) {
                GmEquipment gmEquipment = knapsack.mGmEquipments.get(ldx);
                intent.putExtra("tradetype", 3);
                intent.putExtra("goodsid",   gmEquipment.mId);                
                intent.putExtra("name",      gmEquipment.mName);
                mCurTradeType = 3;
                mGoodsId      = gmEquipment.mId;                        
                isNext        = true;
            } 
            else if (tdx >= 0 && tdx < treasureSize) {
                GmTreasure gmTreasure = mGmTreasuresList.get(tdx);
                intent.putExtra("tradetype", 2);
                intent.putExtra("goodsid",   gmTreasure.mId);                
                intent.putExtra("name",      gmTreasure.mName);
                mCurTradeType = 2;
                mGoodsId      = gmTreasure.mId;                        
                isNext        = true;
            }
            else if (bdx >= 0 && bdx < boxSize) {
                GmTreasureChest gmTreasureChest = knapsack.mPuteChests.get(bdx);
                intent.putExtra("tradetype", 4);
                intent.putExtra("goodsid",   gmTreasureChest.mId);
                intent.putExtra("name",      gmTreasureChest.mName);
                mCurTradeType = 4;
                mGoodsId      = gmTreasureChest.mId;
                isNext        = true;
            }
            
            // An index past all sections sets nothing and starts no activity.
            if (isNext) {
                intent.setClass(SaleSubActivity.this, SaleMyGoodsActivity.class);                
                // Request code 9 is the one onActivityResult checks before reading "salenum".
                startActivityForResult(intent, 9);
            }
        }
    }
    
    /**
     * Builds every row from the shared sale_item layout. Each section fills the same views, so a
     * recycled row must have all of them reset.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public MyAdapter(LayoutInflater layoutInflater) {
            mInflater = layoutInflater;
        }
        
        /**
         * Recomputed on every call from the live equipment and chest counts plus the snapshot
         * size, plus RES_SIZE; the count is never below 4.
         */
        public int getCount() {
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            int sum = knapsack.mGmEquipments.size() + mGmTreasuresList.size() + knapsack.mPuteChests.size() + RES_SIZE;
            return sum;
        }
        
        /**
         * Rows have no item object; getItemId returns the position itself.
         */
        public Object getItem(int arg0) {
            return null;
        }
        
        public long getItemId(int arg0) {
            return arg0;
        } 

        /**
         * Reads the generateres task afresh on every call, so each redraw shows the current
         * production, consumption and stock.
         */
        protected View getResView(int position, int myPos, View convertView, ViewGroup parent)
        {
            AssetManager assetManager = TextureRes.instance().getAssetManager();
            TaskManager taskManager = GmCenter.instance().getTaskManager();
            GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
            ConsumeRes  curRes = new ConsumeRes();
            ProductivityRes curProduct = new ProductivityRes();
            ProductivityRes curConsume = new ProductivityRes();
            // Each call fills the holder passed in; the three holders are new for every row, so no
            // values carry over between calls.
            generateRes.getProductivityRes(curProduct);
            generateRes.getConsumeRateRes(curConsume);
            generateRes.getGeneratedRes(curRes);
            AndroidGmTexture texture = null;
            String str  = SaleSubActivity.this.getString(R.string.prehour);
            View view;
            // A recycled view may come from any section, which is why every label, the overlay
            // size and the button id are set again below.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.sale_item, null);
            }
            // The row id and, further down, the button id are both set to the adapter position;
            // SaleGoodsClick reads the button's id.
            view.setId(position);                 
            
            ImageView imgView = (ImageView)view.findViewById(R.id.iv_goodsimg);
            TextView nameView = (TextView)view.findViewById(R.id.tv_goodsname);
            TextView goodsSumView = (TextView)view.findViewById(R.id.tv_goodsnum);
            String strengthLevel = "";            
            TextView strenthLevel = (TextView)view.findViewById(R.id.tv_strengthLevel);
            // Clears a "+N" level that a recycled equipment row may still show.
            strenthLevel.setText(strengthLevel);    

            try
            {
                // name shows the net hourly output of the resource
                switch(position)
                {
                case 0:
                    {
                        texture = (AndroidGmTexture)assetManager.get("resgrain", GmTexture.class);
                        String foodname  = SaleSubActivity.this.getString(R.string.foodlabel);
                        // Net rate is production minus consumption, times 3600, cast to int so it
                        // truncates toward zero. Example: 0.25 produced and 0.125 consumed gives
                        // 0.125 × 3600 = 450, then the prehour text is appended. A negative net
                        // gives a negative number.
                        String foodvalue = (int)((curProduct.mGrain - curConsume.mGrain) * 3600.0F) + str;
                        String outname = foodname+"("+foodvalue + ")";
                        nameView.setText(outname);
                        // Stock is a fractional amount truncated for display, so 12.9 shows as 12.
                        goodsSumView.setText(Integer.toString((int)curRes.mGrain));
                    }
                    break;
                case 1:
                    {
                        texture = (AndroidGmTexture)assetManager.get("reswood", GmTexture.class);
                        String foodname  = SaleSubActivity.this.getString(R.string.woodlabel);
                        String foodvalue = (int)((curProduct.mWood - curConsume.mWood) * 3600.0F) + str;
                        String outname = foodname+"("+foodvalue + ")";
                        nameView.setText(outname);
                        goodsSumView.setText(Integer.toString((int)curRes.mWood));
                    }
                    break;
                case 2:
                    {
                        texture = (AndroidGmTexture)assetManager.get("resiron",  GmTexture.class);
                        String foodname  = SaleSubActivity.this.getString(R.string.ironlabel);
                        String foodvalue = (int)((curProduct.mIron - curConsume.mIron) * 3600.0F) + str;
                        String outname = foodname+"("+foodvalue + ")";
                        nameView.setText(outname);
                        goodsSumView.setText(Integer.toString((int)curRes.mIron));
                    }
                    break;
                case 3:
                    {
                        texture = (AndroidGmTexture)assetManager.get("resstone", GmTexture.class);
                        String foodname  = SaleSubActivity.this.getString(R.string.stonelabel);
                        String foodvalue = (int)((curProduct.mStone - curConsume.mStone) * 3600.0F) + str;
                        String outname = foodname+"("+foodvalue + ")";
                        nameView.setText(outname);
                        goodsSumView.setText(Integer.toString((int)curRes.mStone));
                    }
                    break;
                }
                // Any exception from an asset lookup, the cast or this call falls to the catch and
                // shows the default market image instead.
                imgView.setImageBitmap(texture.getBitmap());
            }
            catch(Exception e)
            {
                texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                imgView.setImageBitmap(texture.getBitmap());
            }
            ImageView effectImg = (ImageView)view.findViewById(R.id.iv_qualityLevelEffect);
            // A zero-size overlay hides the quality frame that a recycled equipment row sized to
            // 64 by 64.
            RelativeLayout.LayoutParams effect = 
                new RelativeLayout.LayoutParams (0,0);
            effectImg.setLayoutParams(effect);
            effectImg.setBackgroundResource(R.color.transparent);       
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_sale);
            // The sale button is taken as the first child of rl_sale; the layout must keep it in
            // that place.
            Button btnSale = (Button)relativeLayout.getChildAt(0);
            btnSale.setOnClickListener(mSaleGoodsClick);
            btnSale.setId(position);            

            return view;
        }
        
        /**
         * Equipment rows always show a count of 1 and a quality overlay, and show a strength level
         * when the level is positive.
         */
        protected View getEquipView(int position, int myPos, View convertView, ViewGroup parent) {
            AssetManager assetManager = TextureRes.instance().getAssetManager();
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            GmEquipment gmEquipment = knapsack.mGmEquipments.get(myPos);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.sale_item, null);
            }
            view.setId(position);                 
            
            ImageView imgView = (ImageView)view.findViewById(R.id.iv_goodsimg);
            TextView nameView = (TextView)view.findViewById(R.id.tv_goodsname);
            nameView.setText(gmEquipment.mName);
            TextView goodsSumView = (TextView)view.findViewById(R.id.tv_goodsnum);
            goodsSumView.setText("1" );
            String strengthLevel = "";
            // Level 0 or below shows nothing, so a level of 3 shows "+3".
            if(gmEquipment.mLevel > 0)
            {
                strengthLevel = "+" + gmEquipment.mLevel;
            }           
            TextView strenthLevel = (TextView)view.findViewById(R.id.tv_strengthLevel);
            strenthLevel.setText(strengthLevel);    
            
            try
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get(gmEquipment.mIconName, GmTexture.class);
                // A missing or invalid icon uses the default image; an exception from the lookup
                // does the same through the catch.
                if (texture == null || !texture.valid()) { // if has no item's icon return the default icon
                    texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                    imgView.setImageBitmap(texture.getBitmap());
                } else {
                    imgView.setImageBitmap(texture.getBitmap());
                }
            }
            catch(Exception e)
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                imgView.setImageBitmap(texture.getBitmap());
            }
            
            ImageView effectImg = (ImageView)view.findViewById(R.id.iv_qualityLevelEffect);
            RelativeLayout.LayoutParams effect = 
                new RelativeLayout.LayoutParams(64,64);
            effectImg.setLayoutParams(effect);
            int imgID = GeneralFunction.getQualityLevelImage(gmEquipment.mQualityLevel);
            effectImg.setBackgroundResource(imgID);         
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_sale);
            Button btnSale = (Button)relativeLayout.getChildAt(0);
            btnSale.setOnClickListener(mSaleGoodsClick);
            btnSale.setId(position);

            return view;
        }
        
        /**
         * Treasure rows show the stored amount and no overlay; myPos indexes the filtered
         * snapshot.
         */
        protected View getTreasureView(int position, int myPos, View convertView, ViewGroup parent) {
            AssetManager assetManager = TextureRes.instance().getAssetManager();
            
            // The index must be into mGmTreasuresList, because the excluded types would shift
            // positions in the knapsack list.
            GmTreasure gmTreasure = mGmTreasuresList.get(myPos);
            
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.sale_item, null);
            }
            view.setId(position);                 
            
            ImageView imgView = (ImageView)view.findViewById(R.id.iv_goodsimg);
            TextView nameView = (TextView)view.findViewById(R.id.tv_goodsname);
            nameView.setText(gmTreasure.mName);
            TextView goodsSumView = (TextView)view.findViewById(R.id.tv_goodsnum);
            goodsSumView.setText(Integer.toString(gmTreasure.mAmount));
            String strengthLevel = "";           
            TextView strenthLevel = (TextView)view.findViewById(R.id.tv_strengthLevel);
            strenthLevel.setText(strengthLevel);     
            
            try
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get(gmTreasure.iconName, GmTexture.class); 
                if (texture == null || !texture.valid()) { // if has no item's icon return the default icon
                    texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                    imgView.setImageBitmap(texture.getBitmap());
                } else {
                    imgView.setImageBitmap(texture.getBitmap());
                }
            }
            catch(Exception e)
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                imgView.setImageBitmap(texture.getBitmap());
            }
            
            ImageView effectImg = (ImageView)view.findViewById(R.id.iv_qualityLevelEffect);
            RelativeLayout.LayoutParams effect = 
                new RelativeLayout.LayoutParams(0,0);
            effectImg.setLayoutParams(effect);
            effectImg.setBackgroundResource(R.color.transparent);          
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_sale);
            Button btnSale = (Button)relativeLayout.getChildAt(0);
            btnSale.setOnClickListener(mSaleGoodsClick);
            btnSale.setId(position);            

            return view;
        }
        
        /**
         * Chest rows show a count of 1, no level and no overlay, and read the chest at myPos from
         * the knapsack.
         */
        protected View getTreasureChestView(int position, int myPos, View convertView, ViewGroup parent) {
            AssetManager assetManager = TextureRes.instance().getAssetManager();
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            GmTreasureChest gmTreasureChest = knapsack.mPuteChests.get(myPos);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.sale_item, null);
            }
            view.setId(position);                 
            
            ImageView imgView = (ImageView)view.findViewById(R.id.iv_goodsimg);
            TextView nameView = (TextView)view.findViewById(R.id.tv_goodsname);
            nameView.setText(gmTreasureChest.mName);
            TextView goodsSumView = (TextView)view.findViewById(R.id.tv_goodsnum);
            goodsSumView.setText("1" );
            String strengthLevel = "";           
            TextView strenthLevel = (TextView)view.findViewById(R.id.tv_strengthLevel);
            strenthLevel.setText(strengthLevel);                   
            
            try
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get(gmTreasureChest.iconName, GmTexture.class);
                if (texture == null || !texture.valid()) { // if has no item's icon return the default icon
                    texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                    imgView.setImageBitmap(texture.getBitmap());
                } else {
                    imgView.setImageBitmap(texture.getBitmap());
                }
            }
            catch(Exception e)
            {
                AndroidGmTexture texture = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
                imgView.setImageBitmap(texture.getBitmap());
            }

            ImageView effectImg = (ImageView)view.findViewById(R.id.iv_qualityLevelEffect);
            RelativeLayout.LayoutParams effect = 
                new RelativeLayout.LayoutParams(0,0);
            effectImg.setLayoutParams(effect);
            effectImg.setBackgroundResource(R.color.transparent);         
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_sale);
            Button btnSale = (Button)relativeLayout.getChildAt(0);
            btnSale.setOnClickListener(mSaleGoodsClick);
            btnSale.setId(position);            

            return view;
        }
        
        // rows: the resources first, then equipments, treasures and treasure chests
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sizes are read again on each call so the offsets match getCount. Example: with 2
            // equipments, 3 treasures and 1 chest, position 5 is equipment 1 and position 9 is
            // chest 0.
            GmKnapsack knapsack = GmCenter.instance().getKnapsack();
            int equipSize = knapsack.mGmEquipments.size();
            int treasureSize = mGmTreasuresList.size();
            int boxSize = knapsack.mPuteChests.size();
            View returnView = null;
            
            int idx = position;
            if (idx >= 0 && idx < RES_SIZE) {
                returnView = getResView(position, idx, convertView, parent);
                return returnView;
            }
            
            idx = position - RES_SIZE;
            if (idx >= 0 && idx < equipSize) {
                returnView = getEquipView(position, idx, convertView, parent);
                return returnView;
            }
            
            idx = position - RES_SIZE - equipSize;
            if (idx >= 0 && idx < treasureSize) {
                returnView = getTreasureView(position, idx, convertView, parent);
                return returnView;
            }
            
            idx = position - RES_SIZE - equipSize - treasureSize;
            if (idx >= 0 && idx < boxSize) {
                returnView = getTreasureChestView(position, idx, convertView, parent);
                return returnView;
            }
            
            // Null is reached only when the position lies past every section, which getCount
            // prevents while the sizes stay unchanged between the two calls.
            return returnView;
        }
    }
}
