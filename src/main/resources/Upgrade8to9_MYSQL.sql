UPDATE HBRConfig SET ConfigValue = '9' WHERE ConfigKey = 'DB Version'
;
