/*
 * A bean for the recommend answer, whose data field holds two lists of Recommend. data and both
 * lists start as empty instances, so a new or partly filled object returns null for them only
 * after a setter stores null. toString serializes through the getters back to the same shape.
 */
package com.telrifen.android.sdk.ui.recommend;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend answer: one big game and the listed ones. toString gives it back as JSON.
 */
public class RecommendJson {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class Data {

        private List<Recommend> big = new ArrayList<Recommend>();
        private List<Recommend> list = new ArrayList<Recommend>();

        public List<Recommend> getBig() {
            return big;
        }

        public void setBig(List<Recommend> big) {
            this.big = big;
        }

        public List<Recommend> getList() {
            return list;
        }

        public void setList(List<Recommend> list) {
            this.list = list;
        }
    }
}
