package com.ixvivex.kl.view.tab_dropdown.bean;

import java.util.List;

/**
 * One titled group of filter buttons.
 */
public class FilterBean {
    private String title;
    private List<Filter> filters;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public int getFilterSize() {
        return filters == null ? 0 : filters.size();
    }

    public static class Filter {
        private String name;
        private String serverId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        /** Two filters are equal when their server ids are. */
        @Override
        public boolean equals(Object o) {
            return o instanceof Filter && serverId != null && serverId.equals(((Filter) o).serverId);
        }

        @Override
        public int hashCode() {
            return serverId == null ? 0 : serverId.hashCode();
        }
    }
}
