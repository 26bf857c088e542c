UPDATE HBRConfig SET ConfigValue = '6' WHERE ConfigKey = 'DB Version'
;
